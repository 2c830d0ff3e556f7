package fi.elvelix.ble.listener;

/** Interface for data event listener */
public interface DataListener {
	/**
	 * Sets, under the given key, the listener for integer events.
	 */
	public void setIntListener(Object key, IntListener listener);
	
}
