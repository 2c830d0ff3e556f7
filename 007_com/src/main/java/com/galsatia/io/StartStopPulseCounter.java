package com.galsatia.io;

import java.io.IOException;

/**
 * The class implements the API for the start stop pulse counter of the platform.
 */
public  	 class StartStopPulseCounter{
	private int counter = -1;							// entry count value

	/**
	 * Constructor opens a StartStopPulseCounter on the platform.
	 * @exception java.io.IOException if opening the counter failed.
	 */
	public StartStopPulseCounter() throws IOException {
			// The native open runs before counter is set, so a failed open throws and leaves
			// counter at -1.
			openStartStopPctr();
			counter = 1; 								// mark entry as being opened
	}

	/**
	 * Frees the reference to the StartStopPulseCounter.
	 * @exception java.io.IOException if closing the counter failed.
	 */
	public void release() throws IOException {
			// The counter is marked closed only after the native close succeeds; a throw leaves it
			// at 1.
			closeStartStopPctr();
			counter = -1; 								// mark entry as being closed
	}

	/**
	 * Starts the counter.
	 * @exception java.io.IOException if starting the counter failed.
	 */
	public void start() throws IOException {
			startStartStopPctr();
	}

	/**
	 * Resumes the count.
	 */
	public void resume() throws IOException {
			resumeStartStopPctr();
	}

	/**
	 * Stops the counter.
	 * @return counted number of pulses.
	 */
	public int stop() throws IOException {
			return stopStartStopPctr();
	}

	/**
	 * Get current counts from the active running counter
	 * @return counted number of pulses.
	 */
	public int getValue() throws IOException {
			return getStartStopPctrValue();
	}

	/**
	 * All native calls are static and take no handle, so every instance drives the same platform
	 * counter.
	 */
	private static native void openStartStopPctr() throws IOException;
	private static native void closeStartStopPctr() throws IOException;
	private static native void startStartStopPctr() throws IOException;
	private static native void resumeStartStopPctr() throws IOException;
	/**
	 * Returns the pulse count as the counter stops; getValue reads it while the counter keeps
	 * running.
	 */
	private static native int stopStartStopPctr() throws IOException;
	private static native int getStartStopPctrValue() throws IOException;
	private native void finalize_2();
}
