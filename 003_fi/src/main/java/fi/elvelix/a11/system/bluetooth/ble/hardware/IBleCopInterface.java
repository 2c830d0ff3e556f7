package fi.elvelix.a11.system.bluetooth.ble.hardware;

import fi.elvelix.a1.system.event.IEventListener;
import fi.elvelix.a11.system.bluetooth.ble.connected.IBleEventDispatcher;
import fi.elvelix.a11.system.bluetooth.ble.connected.IBleUnsolicitedDataDispatcher;

import java.io.IOException;

/**
 * The COP interface is an abstract interface to get the BLE COP module
 * functionality to start, stop and communicate with it.
 */
public interface IBleCopInterface extends IEventListener, IBleEventDispatcher,
		IBleUnsolicitedDataDispatcher {
		
	/**
	 * Use this method to initialize the interface.
	 */
	void initialize() throws IOException;
	
	/**
	 * Use this method to release the interface resources. 
	 */
	void release();
	
	/**
	 * Use this method to start the BLE module.
	 * @throws IOException if the module does not respond or the serial port cannot be opened.
	 */
	void startBleModule() throws IOException;
	
	/**
	 * Use this method to stop the BLE module. 
	 * @throws IOException if the module cannot be stopped as expected.
	 */
	void stopBleModule() throws IOException;
	
	/**
	 * Use this method to send data trough the BLE module.
	 * @throws IOException if the module cannot transmit the data.
	 */
	void sendData(String data) throws IOException;
	
	/**
	 * Set the command interface callback
	 * @param callback
	 */
	void setCallback(IBleCommandCallback callback);
	
	/**
	 * Clears the partially received command response.
	 */
	void clearResponseBuffer();
}
