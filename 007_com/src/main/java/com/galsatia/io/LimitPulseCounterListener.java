package com.galsatia.io;

/**
 * This interface is necessary to observe a limitPulseCounter.
 */

public interface LimitPulseCounterListener {
	/**
     * Called if the limit was reached
     */
	public void limitReached(int count);
}
