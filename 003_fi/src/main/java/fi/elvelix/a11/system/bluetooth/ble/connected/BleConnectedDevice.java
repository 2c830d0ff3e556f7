package fi.elvelix.a11.system.bluetooth.ble.connected;

/**
 * Class used to represent connected device
 */
public class BleConnectedDevice 
{
	/**
	 * Immutable pair of name and address as passed in.
	 */
	public final String name;
	public final String address;
	
	public BleConnectedDevice(String deviceName, String deviceAddress)
	{
		name = deviceName;
		address = deviceAddress;
	}
}
