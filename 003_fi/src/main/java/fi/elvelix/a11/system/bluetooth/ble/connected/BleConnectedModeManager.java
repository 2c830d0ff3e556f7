/*
 * Gives the connected-mode interface by passing each call to one of three collaborators supplied
 * at construction. Event listeners and event dispatch go to the event dispatcher. Unsolicited-data
 * listeners and data dispatch go to the data dispatcher. Advertising, disconnect, power, name,
 * passcode, bonds and sending data go to the command interface. The manager holds no state beyond
 * these references. Control methods let any BleModuleControlException from the command interface
 * pass straight to the caller.
 */
package fi.elvelix.a11.system.bluetooth.ble.connected;

import fi.elvelix.a11.system.bluetooth.ble.hardware.BleModuleControlException;
import fi.elvelix.a11.system.bluetooth.ble.hardware.IBleCommandInterface;

import org.apache.commons.logging.Log;

/**
 * 
 * Class used to manage Bluetooth LE connected mode
 */
public class BleConnectedModeManager implements IBleConnectedModeManager
{
	/* Instance of logging object */
	private Log m_log = null;
	/* Reference to command interface */
	private IBleCommandInterface m_commandInterface = null;
	/* Instance of unsolicited data dispatch */
	private IBleUnsolicitedDataDispatcher m_dataDispatch = null;
	/* Instance of unsolicited event dispatch */
	private IBleEventDispatcher m_eventDispatch = null;
	
	
	/*
	 * Constructor
	 */
	public BleConnectedModeManager(Log log, IBleCommandInterface commands, IBleUnsolicitedDataDispatcher dataDispatch, IBleEventDispatcher eventDispatch)
	{
		// Every later method dereferences one of these references without a check, so the caller
		// must pass non-null collaborators.
		m_log = log;
		m_commandInterface = commands;
		m_dataDispatch = dataDispatch;
		m_eventDispatch = eventDispatch;
	}

	/* Methods used for Event/Data listeners */
	public void addEventListener(Object instance, IBleEventListener listener)
	{
		// Listeners are keyed by the owner instance, which is the same object later passed to
		// removeEventListener.
		m_eventDispatch.addEventListener(instance, listener);
	}
	
	public void dispatchEvent(int eventType)
	{
		// Event types are the BLE_EVENT_TYPE values from IBleEvent, numbered 0 to 5.
		m_eventDispatch.dispatchEvent(eventType);
	}
	
	public void removeEventListener(Object instance)
	{
		m_eventDispatch.removeEventListener(instance);
	}
	
	public void removeAllEventListeners()
	{
		m_eventDispatch.removeAllEventListeners();
	}
	
	public void addDataListener(Object instance, IBleUnsolicitedDataListener listener)
	{
		m_dataDispatch.addDataListener(instance, listener);
	}
	
	public void dispatchData(String data)
	{
		m_dataDispatch.dispatchData(data);
	}
	
	public void removeDataListener(Object instance)
	{
		m_dataDispatch.removeDataListener(instance);
	}
	
	public void removeAllDataListeners()
	{
		m_dataDispatch.removeAllDataListeners();
	}
	
	
	/* These methods are used to configure different Bluetooth LE settings */
	
	public void startAdvertising() throws BleModuleControlException
	{
		m_commandInterface.startAdvertising();
	}
	
	public void stopAdvertising() throws BleModuleControlException
	{
		m_commandInterface.stopAdvertising();
	}
	
	public void disconnect() throws BleModuleControlException
	{
		m_commandInterface.disconnect();
	}
	
	public void setSignalPower(String power) throws BleModuleControlException
	{
		// The power string goes to the module unchanged, for example one of the IBleSignalPower
		// values such as "-8".
		m_commandInterface.setSignalPower(power);
	}
	
	public void configureNotifications(BleNotificationSettings settings) throws BleModuleControlException
	{
		// The module receives the settings bit mask as a decimal string; enabling connected (2)
		// and incoming data (8) sends "10".
		m_commandInterface.setNotification(settings.getSettings());
	}
	
	public void setDeviceName(String name) throws BleModuleControlException
	{
		m_commandInterface.setBleName(name);
	}
	
	public void setPasscode(String passcode) throws BleModuleControlException
	{
		m_commandInterface.setBlePassword(passcode);
	}
	
	public void deleteBond(String id) throws BleModuleControlException
	{
		m_commandInterface.deleteBond(id);
	}
	
	public BleBondedDevice[] readBondedDevices() throws BleModuleControlException
	{
		// The bond list comes straight from the command interface, with no filtering or copying
		// here.
		return m_commandInterface.readBleBonded();
	}

	public BleConnectedDevice readConnectionInfo() throws BleModuleControlException
	{
		return m_commandInterface.readConnectedInfo();
	}

	public void sendData(String data) throws BleModuleControlException
	{
		m_commandInterface.sendData(data);
	}

}
