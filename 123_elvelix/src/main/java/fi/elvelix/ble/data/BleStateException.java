package fi.elvelix.ble.data;

import fi.elvelix.ble.BleException;

/** Exception stating illegal BLE state */
public final class BleStateException extends BleException {
	/**
	 * Raised when a BLE operation is requested in a state that does not allow it.
	 */
	public BleStateException(String m) {
		super(m);
	}
}
