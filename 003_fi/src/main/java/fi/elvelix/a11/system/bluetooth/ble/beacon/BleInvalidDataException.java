package fi.elvelix.a11.system.bluetooth.ble.beacon;

import fi.elvelix.a11.system.bluetooth.ble.BleException;

/**
 * Class use to signal invalid data
 */
public class BleInvalidDataException extends BleException 
{
	public BleInvalidDataException(String message)
	{
		// Carries only a message, with no cause or data attached.
		super(message);
	}
}
