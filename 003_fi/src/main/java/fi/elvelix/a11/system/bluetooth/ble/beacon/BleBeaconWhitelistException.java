package fi.elvelix.a11.system.bluetooth.ble.beacon;

import fi.elvelix.a11.system.bluetooth.ble.BleException;

/**
 * Class used for white list exception
 */
public class BleBeaconWhitelistException extends BleException
{
	/**
	 * Constructor
	 * @param message
	 */
	public BleBeaconWhitelistException (String message)
	{
		// Thrown when a whitelist already holds MAX_ITEMS_IN_LIST entries.
		super(message);
	}
}
