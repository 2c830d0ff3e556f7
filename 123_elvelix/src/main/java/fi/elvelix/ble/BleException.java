package fi.elvelix.ble;

/** Base class for BLE related exceptions */
public class BleException extends Exception {
	/**
	 * Root of the BLE exception hierarchy.
	 */
	public  BleException(String msg) {
		super(msg);
	}
}
