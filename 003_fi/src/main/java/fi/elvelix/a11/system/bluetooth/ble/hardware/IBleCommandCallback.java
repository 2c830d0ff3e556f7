package fi.elvelix.a11.system.bluetooth.ble.hardware;

/**
 * Receives complete command replies from the COP interface.
 */
public interface IBleCommandCallback {
	/**
	 * BLE modules sends the response as a String with this method.
	 * @param response The String containing the response data.
	 */
	void notifyResponse(String response);
}
