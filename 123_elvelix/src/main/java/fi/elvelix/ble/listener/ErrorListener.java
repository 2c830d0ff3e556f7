package fi.elvelix.ble.listener;

/** Interface for error event listener */
public interface ErrorListener {
	/**
	 * Sets, under the given key, the listener for string messages.
	 */
	public void setStringListener(Object key, StringListener listener);
}
