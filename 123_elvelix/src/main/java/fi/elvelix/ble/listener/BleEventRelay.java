/*
 * Passes calls through to the BLE driver and to the two listener objects given at construction.
 * send, startAdvertising and setListenerFlags go to the driver, setIntListener goes to the
 * DataListener, and setStringListener goes to the ErrorListener.
 */
package fi.elvelix.ble.listener;

import org.apache.commons.logging.Log;
import fi.elvelix.ble.cop.BleCopException;
import fi.elvelix.ble.cop.BleCopInterface;

/** Relay events from BLE module to listener subscribers. */
public class BleEventRelay implements DataListener,
		   ErrorListener {
	/** Reference to BLE driver */
	BleCopInterface driver;
	
	/** Error listener object reference */
	ErrorListener errorListener;
	
	/** Data listener object reference */
	DataListener dataListener;
	
	public void send(String s) throws BleCopException {
		driver.sendData(s);
	}
	
	public void startAdvertising() throws BleCopException {
		driver.startAdvertising();
	}
	
	public void setListenerFlags(IntHolder iv) throws BleCopException {
		// The flags go out as the decimal text of the holder's value, so a value of 5 is sent as
		// "5".
		driver.setNotification(iv.toString());
	}
	
	public BleEventRelay(Log l, BleCopInterface d, ErrorListener el, DataListener dl) {
		driver = d;
		errorListener = el;
		dataListener = dl;
	}

	public void setIntListener(Object key, IntListener listener) {
		dataListener.setIntListener(key, listener);
	}

	public void setStringListener(Object key, StringListener listener) {
		errorListener.setStringListener(key, listener);
	}	
}
