/*
 * A BleException subclass that adds only a constructor taking a message.
 */
package fi.elvelix.a11.system.bluetooth.ble.hardware;

import fi.elvelix.a11.system.bluetooth.ble.BleException;

public class BleModuleControlException extends BleException {

	public BleModuleControlException(String msg) {
		super(msg);
	}
}
