package com.galsatia.misc;

/**
 * Watchdog
 */
	
public class Watchdog2{
	
	/**
	 * A value of 0 means no native timer exists yet. Each instance keeps its own handle, unlike
	 * the static Watchdog class.
	 */
	private int m_handle = 0;
	
	/**
	 * Starts or restarts a new internal watchdog timer, with a time out not less than timeout seconds.
	 * @param timeout Time interval in seconds after which to time out and reset the Module (non zero positive
	 *  only + exception)
	 */
	public void start(int timeout) throws IllegalArgumentException {
		// The current handle is passed in so a second start can restart the same timer; the value
		// returned replaces it, so later kicks act on that timer.
		m_handle = nativeStart(timeout, m_handle);
	}
	/**
	 * Restarts the internal watchdog timer, if started via the native method start function.
	 */
	public void kick() throws IllegalStateException {
		// Kicking before start sends handle 0, and native code reports that through
		// IllegalStateException.
		nativeKick(m_handle);
	}



	// -----------------------------------
	// ---- private native methods
	// -----------------------------------
	private native int 		nativeStart(int timeout, int m_handle) throws IllegalArgumentException;
	private native void 		nativeKick(int m_handle) throws IllegalStateException;
	private native void 		finalize_2();
}
