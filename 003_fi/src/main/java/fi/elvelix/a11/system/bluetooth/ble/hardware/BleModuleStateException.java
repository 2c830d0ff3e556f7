/*
 * A BleException subclass whose single constructor just passes its message through.
 */
package fi.elvelix.a11.system.bluetooth.ble.hardware;

import fi.elvelix.a11.system.bluetooth.ble.BleException;

public class BleModuleStateException extends BleException {

	public BleModuleStateException(String msg) {
		super(msg);
	}
}
