package fi.elvelix.a11.system.wlan;

import java.io.IOException;
import java.util.Vector;

/**
 * Interface for enabling WLAN Limited Access Point mode
 */
public interface IWlanLimitedAccessPointManager
{

	//Constants
	public static final String DEFAULT_IP_ADDRESS = "192.168.8.1";
	public static final String DEFAULT_SUBNET_MASK = "255.255.255.0";
	/**
	 * The default DNS address is a public resolver.
	 */
	public static final String DEFAULT_DNS_ADDRESS = "8.8.8.8";

	//WLAN Encryption modes
	public static final int ENCRYPTION_OPEN = 0x01;
	/**
	 * The encryption modes are single-bit flags, so they can be ORed together, for example
	 * WPA_PSK|WPA2_PSK gives 0x0C.
	 */
	public static final int ENCRYPTION_WEP = 0x02;
	public static final int ENCRYPTION_WPA_PSK = 0x04;
	public static final int ENCRYPTION_WPA2_PSK = 0x08;
	public static final int ENCRYPTION_WPA2_AES_TKIP = 0x40;

	/**
	 * Valid channel numbers run from 1 to 14 inclusive. The default channel is 11.
	 */
	public static final int MAX_CHANNEL_NUMBER = 14;
	public static final int MIN_CHANNEL_NUMBER = 1;
	public static final int DEFAULT_CHANNEL_NUMBER = 11;

	/**
	 * Set up a Limited Access Point (LAP).
	 * 
	 * @param ssid
	 *            Service Set Identifier (SSID)
	 * @param password
	 *            The password for the LAP
	 * @param ipAddress
	 *            The IP address for the LAP
	 * @param subnetMask
	 *            The subnet mask for the LAP
	 * @param encryptionMode
	 *            Use ENCRYPTION_x constants defined in this interface. E.g. ENCRYPTION_OPEN or
	 *            (ENCRYPTION_WPA_PSK|ENCRYPTION_WPA2_PSK)
	 * @param channelNumber
	 *            The WLAN channel number for the LAP starting from 1
	 */
	public void setUpLimitedAccessPoint(String ssid, String password, String ipAddress, String subnetMask,
			int encryptionMode, int channelNumber) throws IOException;

	/**
	 * Tear down the LAP.
	 */
	public void tearDownLimitedAccesspoint() throws IOException;

	/**
	 * Once the LAP is set up, this method disables all devices connected to the LAP to have access to the Internet via
	 * it.
	 */
	public void disableInternetAccess() throws IOException;

	/**
	 * Once the LAP is set up, this method enables the given device/interface connecting to the given IP address to have
	 * access to the Internet via it.
	 */
	public void enableInternetAccess(String devName, String ipAddress, String subnetMask, String dnsAddress)
			throws IOException;

	/**
	 * Get status of LAP
	 * 
	 * @return true if limited access point is set up, false otherwise.
	 */
	public boolean isLimitedAccessPointUp();

	/**
	 * Get status of internet access
	 * 
	 * @return true if c2net is enabled for the limited access point, false otherwise.
	 */
	public boolean isInternetAccessEnabled();

	/**
	 * Get list of devices connected to limited access point.
	 * 
	 * @return Vector of Strings including the IP addresses of connected devices.
	 */
	public Vector getConnectedDevices() throws IOException;

	/**
	 * Release call back for releasing all resources
	 */
	public void release();

}
