package fi.elvelix.ble.listener;

/** Interface for error event listener */
public interface ErrorListener {
	/**
	 * Receives error events together with a listener for the string reply.
	 */
	public void onError(Object err, StringListener listener);
}
