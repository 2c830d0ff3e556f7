package fi.elvelix.wlan;

import java.util.Vector;

/**
 * A class used to build an HTTP response from contents and status.
 */
public final class HttpResponse {
	// outgoing http response data
	byte[] body = new byte[0];
	/**
	 * Starts with capacity 0 and grows by one element at a time.
	 */
	Vector headers = new Vector(0, 1);
	int status = 200;
	String reason = "OK";
}
