package fi.elvelix.a11.system.wlan;

import fi.elvelix.a11.system.wlan.client.WlanAccessPoint;
import fi.elvelix.a11.system.wlan.client.WlanAccessPointConnection;

import java.io.IOException;
import java.util.Vector;

/**
 * Interface for WLAN client mode manager
 */
public interface IWlanClientModeManager
{

	/**
	 * Sets allowed access points for later connection through WlanAccessPointManager and clears the current AP list in
	 * this WlanClientModeManager.
	 * 
	 * @param allowedAccessPoints
	 */
	public void setAllowedAccessPoints(Vector allowedAccessPoints);

	/**
	 * Scan network for access points
	 * 
	 * @return Vector of found IWlanAccessPoint
	 * @throws IOException
	 */
	public Vector scanAccessPoints() throws IOException;

	/**
	 * Tries to connect to an Access Point defined in the allowed access point list.<br>
	 * If forcedConnection is set to true, WlanClientModeManager will use the first AP in the list. <br>
	 * Else WlanClientModeManager will scan the network and connect to the AP with the highest RSSI level.
	 * 
	 * @param forcedConnection
	 *            is set to true the network info scan is skipped
	 * @return IWlanAccessPointConnection object for created output and input stream connections. Null is returned if
	 *         connection isn't succeeded.
	 */
	public WlanAccessPointConnection connectToAllowedAccessPoint(boolean forcedConnection, int accessPointInetServices)
			throws IOException;

	/**
	 * Tries to connect to the given IAccessPoint and returns IWlanAccessPointConnection object for output and input
	 * stream connections. If connection is successful the given AP will be in the current AP in this
	 * WlanClientModeManager.<br>
	 * If connection isn't successful and AP was previously set as th eccurrent AP, current AP is then not updated.
	 * 
	 * @param aPoint
	 *            to which the connection will be made to
	 * @return IWlanAccessPointConnection object for created output and input stream connections. Null is returned if
	 *         connection isn't succeeded.
	 */
	public WlanAccessPointConnection connectToAccessPoint(WlanAccessPoint aPoint, boolean overwriteCurrentConnection)
			throws IOException;

	/**
	 * @return true if this client connected to an AP
	 */
	public boolean connected();

	/**
	 * @return IP address of the AP gateway. Can be null if not supported.
	 */
	public String getGateway();

	/**
	 * Disconnect the connection to the current AP. Current AP is set to null.
	 */
	public void disconnect();

	/**
	 * @return WlanAccessPoint, the current AP. Can be null if not set.
	 */
	public WlanAccessPoint getCurrentAp();

	/**
	 * Get the signal level of the connected WIFi.
	 * 
	 * @return The signal level in dBm.
	 */
	public int getAccessPointRssi() throws IOException;

	/**
	 * Release call back for releasing all resources
	 */
	public void release();

	/**
	 * @return WlanAccessPointConnection if connected. Null otherwise.
	 */
	public WlanAccessPointConnection getAccessPointConnection();
}
