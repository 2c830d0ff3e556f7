/*
 * Declares the connected-mode contract, which joins event dispatch and unsolicited-data dispatch
 * with module control commands. Each control command can fail with BleModuleControlException.
 */
package fi.elvelix.a11.system.bluetooth.ble.connected;

import fi.elvelix.a11.system.bluetooth.ble.hardware.BleModuleControlException;

/**
 * Interface used to declare interface to BluetoothLE connected mode manager 
 */
public interface IBleConnectedModeManager extends IBleEventDispatcher, IBleUnsolicitedDataDispatcher{	
	
	/**
	 * Sends a string payload over the current connection.
	 */
	public void sendData(String data) throws BleModuleControlException;
	
	public void startAdvertising() throws BleModuleControlException;
	
	public void stopAdvertising() throws BleModuleControlException;
	
	public void disconnect() throws BleModuleControlException;
	
	public void setSignalPower(String signalPower) throws BleModuleControlException;
	
	/**
	 * The settings object carries its enabled events as a bit mask.
	 */
	public void configureNotifications(BleNotificationSettings settings) throws BleModuleControlException;
	
	public void setDeviceName(String name) throws BleModuleControlException;
	
	public void setPasscode(String passcode) throws BleModuleControlException;
	
	public void deleteBond(String id) throws BleModuleControlException;
	
	public BleBondedDevice[] readBondedDevices() throws BleModuleControlException;
	
	public BleConnectedDevice readConnectionInfo() throws BleModuleControlException;
	
}
