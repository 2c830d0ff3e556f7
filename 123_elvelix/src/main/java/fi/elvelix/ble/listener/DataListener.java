package fi.elvelix.ble.listener;

/** Interface for data event listener */
public interface DataListener {
	/**
	 * Receives data events together with a listener for the integer reply.
	 */
	public void onData(Object data, IntListener listener);
	
}
