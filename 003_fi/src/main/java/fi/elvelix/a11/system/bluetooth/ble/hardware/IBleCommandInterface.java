package fi.elvelix.a11.system.bluetooth.ble.hardware;

import fi.elvelix.a11.system.bluetooth.ble.beacon.BleBeaconScanSettings;
import fi.elvelix.a11.system.bluetooth.ble.beacon.BleInvalidDataException;
import fi.elvelix.a11.system.bluetooth.ble.beacon.ScannedBeaconsList;
import fi.elvelix.a11.system.bluetooth.ble.connected.BleBondedDevice;
import fi.elvelix.a11.system.bluetooth.ble.connected.BleConnectedDevice;

/**
 * The command interface generates and parses commands over the COP interface.
 */
public interface IBleCommandInterface extends IBleCommandCallback {
	
	/**
	 * Framing of the text protocol: fields are split by ';', values by ',', and every command and
	 * response line ends with '\r'.
	 */
	static final char FIELD_SEPARATOR = ';';
	static final char VALUE_SEPARATOR = ',';
	static final char CMD_END_MARK = '\r';
	static final char RESP_END_MARK = '\r';
	
	static final String WRITE_CMD_START = "$W;";
	
	static final String READ_CMD_START = "$R;";
	
	/**
	 * Has the same text as CMD_RESP_START_DATA, so outgoing data commands and incoming data
	 * responses share one prefix.
	 */
	static final String DATA_CMD_START = "$D;";
		
	/**
	 * Incoming event lines are "$E;" followed by one digit giving the event type.
	 */
	static final String EVENT_CMD_START = "$E;";
	
	/**
	 * Incoming unsolicited message lines. Their payload goes to the data listeners.
	 */
	static final String MESSAGE_CMD_START = "$M;";
	
	/**
	 * Incoming debug lines, which are only logged.
	 */
	static final String DEBUG_CMD_START = "$I;";	
	
	static final String CMD_WRITE_START_SCAN = WRITE_CMD_START + "START_SCAN";
	
	static final String CMD_WRITE_STOP_SCAN = WRITE_CMD_START + "STOP_SCAN";
	
	static final String CMD_WRITE_WHITELIST = WRITE_CMD_START + "SET_WHITELIST";
	
	static final String CMD_WRITE_RSSI_LIMIT = WRITE_CMD_START + "RSSI_LIMIT";
	
	static final String CMD_WRITE_ENABLED_DATA_ITEMS = WRITE_CMD_START + "DATA_ITEMS";
	
	static final String CMD_WRITE_START_ADV = WRITE_CMD_START + "START_ADV";
	
	static final String CMD_WRITE_STOP_ADV = WRITE_CMD_START + "STOP_ADV";
	
	static final String CMD_WRITE_SEND_DATA = WRITE_CMD_START + "SEND_DATA";
	
	static final String CMD_WRITE_RADIO_ON = WRITE_CMD_START + "RADIO_ON";
	
	static final String CMD_WRITE_RADIO_OFF = WRITE_CMD_START + "RADIO_OFF";
	
	static final String CMD_WRITE_DISCONNECT = WRITE_CMD_START + "DISCONNECT";
	
	static final String CMD_WRITE_SIGNAL_POWER = WRITE_CMD_START + "SIG_POWER";
	
	static final String CMD_WRITE_SET_NOTIFICATION = WRITE_CMD_START + "SET_NOTIF";
	
	static final String CMD_WRITE_BLE_NAME= WRITE_CMD_START + "BLE_NAME";
	
	static final String CMD_WRITE_BLE_PASSCODE= WRITE_CMD_START + "BLE_CODE";
	
	static final String CMD_WRITE_BLE_DELETE_BOND= WRITE_CMD_START + "DELETE_BOND";
	
	static final String CMD_WRITE_RESTART = WRITE_CMD_START + "DEV_RESTART";
	
	static final String CMD_READ_SW_VERSION = READ_CMD_START + "SW_VERSION";
	
	static final String CMD_READ_SCANNED = READ_CMD_START + "SCANNED";
	
	/**
	 * Adds the ";R" field to the scan read so the module resets its list. This matches resetList
	 * in readScannedBeacons.
	 */
	static final String CMD_READ_SCANNED_RESET = READ_CMD_START + "SCANNED;R";
	
	static final String CMD_READ_BLE_ADDRESS = READ_CMD_START + "BLE_ADDR";
	
	static final String CMD_READ_BLE_BONDED = READ_CMD_START + "BLE_BONDED";
	
	static final String CMD_DATA_NOTIFICATION = DATA_CMD_START + "NOTIF";
	
	static final String CMD_DATA_IN = DATA_CMD_START + "DATA_IN";
	
	/**
	 * Acknowledge and negative-acknowledge responses include the end mark, so a match needs the
	 * delimiter token that the tokenizer returns.
	 */
	static final String CMD_RESP_ACK = "$A\r";
	
	static final String CMD_RESP_NACK = "$N\r";
	
	/**
	 * A line with this prefix starts a data response, which may run over several lines until the
	 * joined text ends with '\r'.
	 */
	static final String CMD_RESP_START_DATA = "$D;";
	
	static final String NOTIFICATION_ENABLED = "1";
	
	static final String NOTIFICATION_DISABLED = "0";
	
	/**
	 * Notification values: "1" enables, "0" disables and "-" leaves a setting as it is.
	 */
	static final String NOTIFICATION_NO_CHANGE = "-";
	
	/**
	 * Time in milliseconds allowed for the module to answer a command.
	 */
	static final int CMD_TIMEOUT_MS = 5000;
	
	/**
	 * Use this method to initialize the interface and module.
	 * @throws BleModuleControlException if the module cannot be started.
	 */
	void initialize() throws BleModuleControlException;
	
	/**
	 * Use this method to release the interface resources.
	 */
	void release();
		
	/**
	 * Use this method to start the BLE module and create initial conditions for
	 * the rest of the BLE service. Starting the module is a prerequisite for the
	 * other methods and should be the first operation called and done at the beacon
	 * scanning start and after connection close.
	 * 
	 * @throws BleModuleControlException if the module cannot be started.
	 */
	void startBleModule() throws BleModuleControlException;
	
	/**
	 * Use this method to stop the BLE module and restore the initial conditions as
	 * they were before calling startBleModule method.
	 * 
	 * @throws BleModuleControlException if the module cannot be stopped as expected.
	 */
	void stopBleModule() throws BleModuleControlException;
	
	/**
	 * Use this method to reset and reinitialize the BLE module to a known state.
	 * This method must be called after each iteration of all initial steps for BLE
	 * scanning and before each connection, if there are troubles connecting to
	 * beacons.
	 * 
	 * @throws BleModuleControlException if the module cannot be reset or reinitialized.
	 */
	void resetBleModule() throws BleModuleControlException;
	
	/**
	 * Use this method to set the beacon scanning parameters. Calling this method is the
	 * second step in the initial steps for scanning (after starting the module).
	 * The iteration of all steps should be done every time the scanning is started
	 * (not just at the application startup).
	 * 
	 * @param settings - The BleBeaconScanSettings object containing the current
	 * settings set by user on GUI.
	 * @throws BleModuleControlException if the module was unable to perform the requested
	 * operation.
	 */
	void setBleBeaconScanSettings(BleBeaconScanSettings settings) throws BleModuleControlException;
	
	/**
	 * Use this method to get the current beacon scanning settings and to show them to user
	 * to modify (see method setBleBeaconScanSettings). This method sends no commands to
	 * the BLE module.
	 * 
	 * @return - The BleBeaconScanSettings object containing the current beacon scanning settings.
	 */
	BleBeaconScanSettings getBleBeaconScanSettings();
	
	/**
	 * Use this method to start the beacon scanning with the previously set scanning parameters.
	 * Calling this method is the third step in the initial steps for scanning (after starting
	 * the module and setting scan parameters).
	 * The iteration of all steps should be done every time the scanning is started (not just
	 * at the application startup).
	 * 
	 * @throws BleModuleControlException if the module was unable to perform the requested operation.
	 */
	void startBeaconScanning() throws BleModuleControlException;
	
	/**
	 * Use this method to stop the beacon scanning.
	 * 
	 * @throws BleModuleControlException if the module was unable to perform the requested operation.
	 */
	void stopBeaconScanning() throws BleModuleControlException;
	
	/**
	 * The instances of the ScannedBeaconsList are returned and used for beacon connecting
	 * purposes.
	 * 
	 * @param resetList - if true, the list in the BLE module is reset and a new one is returned.
	 * @return ScannedBeaconsList - a list of all received beacon advertisements from the beginning of
	 * the scanning or from previous reading.
	 * @throws BleModuleControlException if the module was unable to perform the requested operation.
	 * @throws BleInvalidDataException if the data in module scan list is not valid.
	 */
	ScannedBeaconsList readScannedBeacons(boolean resetList) throws BleModuleControlException, BleInvalidDataException;
	
	/**
	 * Use this method to read the name and version of the BLE software in the module.
	 * This can be used for module identification purposes.
	 * 
	 * @return the version of BLE module SW (String).
	 * @throws BleModuleControlException if the module was unable to perform the requested operation.
	 */
	String readBleModuleSwVersion() throws BleModuleControlException;
	
	/**
	 * Use this method to start the advertising.
	 * 
	 * @throws BleModuleControlException if the module was unable to perform the requested operation.
	 */
	void startAdvertising() throws BleModuleControlException;
	
	/**
	 * Use this method to stop the advertising.
	 * 
	 * @throws BleModuleControlException if the module was unable to perform the requested operation.
	 */
	void stopAdvertising() throws BleModuleControlException;
	
	/**
	 * Use this method to send data to the connected device/beacon.
	 * 
	 * @param data - the data to send.
	 * @throws BleModuleControlException if the module was unable to perform the requested operation.
	 */
	void sendData(String data) throws BleModuleControlException;
	
	/**
	 * Use this method to enable the radio in the BLE module.
	 * 
	 * @throws BleModuleControlException if the module was unable to perform the requested operation.
	 */
	void radioOn() throws BleModuleControlException;
	
	/**
	 * Use this method to disable the radio in the BLE module.
	 * 
	 * @throws BleModuleControlException if the module was unable to perform the requested operation.
	 */
	void radioOff() throws BleModuleControlException;
	
	/**
	 * Use this method to disconnect the connected device/beacon.
	 * 
	 * @throws BleModuleControlException if the module was unable to perform the requested operation.
	 */
	void disconnect() throws BleModuleControlException;
	
	/**
	 * Use this method to set signal power in BLE module.
	 * 
	 * @param power - the power to set (String).
	 * @throws BleModuleControlException if the module was unable to perform the requested operation.
	 */
	void setSignalPower(String power) throws BleModuleControlException;
	
	/**
	 * Use this method to set notification in BLE module.
	 * 
	 * @param notification - the notification data to set (String).
	 * @throws BleModuleControlException if the module was unable to perform the requested operation.
	 */
	void setNotification(String notification) throws BleModuleControlException;
	
	/**
	 * Use this method to set BLE name for the A11 device.
	 * 
	 * @param name - the name to set (String).
	 * @throws BleModuleControlException if the module was unable to perform the requested operation.
	 */
	void setBleName(String name) throws BleModuleControlException;
	
	/**
	 * Use this method to set BLE passcode for the A11 device.
	 * 
	 * @param password - the passcode to set (String).
	 * @throws BleModuleControlException if the module was unable to perform the requested operation.
	 */
	void setBlePassword(String password) throws BleModuleControlException;
	
	/**
	 * Use this method to delete bond for the specified A11 device.
	 * 
	 * @param address - BLE address of the device to delete the bond of (String).
	 * @throws BleModuleControlException if the module was unable to perform the requested operation.
	 */
	void deleteBond(String address) throws BleModuleControlException;
	
	/**
	 * Use this method to read the BLE address of the module.
	 * 
	 * @throws BleModuleControlException if the module was unable to perform the requested operation.
	 */
	String readBleAddress() throws BleModuleControlException;
	
	/**
	 * Use this method to read the bonded BLE devices.
	 * 
	 * @throws BleModuleControlException if the module was unable to perform the requested operation.
	 */
	BleBondedDevice[] readBleBonded() throws BleModuleControlException;
	
	/**
	 * Use this method to read connection info.
	 * 
	 * @throws BleModuleControlException if the module was unable to perform the requested operation.
	 */
	BleConnectedDevice readConnectedInfo() throws BleModuleControlException;
}
