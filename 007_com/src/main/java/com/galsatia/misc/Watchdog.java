package com.galsatia.misc;

/**
 * Watchdog
 */
public class Watchdog{
	/** private constructor to allow use of class as static only */
	private Watchdog(){};

	/**
	 * Starts or restarts a new internal watchdog timer, with a time out not less than timeout seconds.
	 * @param timeout Time interval in seconds after which to time out and reset the Module (non zero positive
	 *  only + exception)
	 */
	public static void start(int timeout) throws IllegalArgumentException {
		// The timeout is in seconds, and only a positive, non-zero value is accepted; anything
		// else raises IllegalArgumentException from native code. Calling start again restarts the
		// timer.
		nativeStart(timeout);
	}
	/**
	 * Restarts the internal watchdog timer, if started via the native method start function.
	 */
	public static void kick() throws IllegalStateException {
		// IllegalStateException means the watchdog was never started with start, so start must be
		// called before kick.
		nativeKick();
	}



	// -----------------------------------
	// ---- private native methods
	// -----------------------------------
	private static native void 		nativeStart(int timeout) throws IllegalArgumentException;
	private static native void 		nativeKick() throws IllegalStateException;
}
