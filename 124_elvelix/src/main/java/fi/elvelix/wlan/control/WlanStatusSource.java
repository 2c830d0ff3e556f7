package fi.elvelix.wlan.control;

import java.io.IOException;
import java.util.Vector;

/**
 * Lists the access points in range.
 */
public interface WlanStatusSource {

	/**
	 * @return String[] {SSID, RSSI} for each access point found
	 */
	Vector scan() throws IOException;
}
