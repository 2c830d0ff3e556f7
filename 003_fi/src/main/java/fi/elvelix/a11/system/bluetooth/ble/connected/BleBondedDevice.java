package fi.elvelix.a11.system.bluetooth.ble.connected;

/**
 * Class used to represent Bluetooth bonded devices
 */
public class BleBondedDevice 
{
	/**
	 * Fields are immutable; values are kept as the strings passed in.
	 */
	public final String id;
	public final String address;
	public final String role;
	
	public BleBondedDevice(String bondId, String bondAddress, String bondRole)
	{
		id = bondId;
		address = bondAddress;
		role = bondRole;
	}
}
