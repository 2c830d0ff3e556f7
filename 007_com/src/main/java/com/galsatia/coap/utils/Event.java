/*
 * Uses a semaphore capped at 1 as an auto-reset signal: trigger sets it, a repeated trigger before
 * an acquire is absorbed, and each acquire waits for the signal and consumes it.
 */
package com.galsatia.coap.utils;

final public class Event {

	private Semaphore sem_ = null;

	public Event() {
		this(false);
	}
	
	public Event(boolean signalled) {
		sem_ = new Semaphore(signalled ? 1 : 0, 1);
	}

	public void trigger() {		
		try {
			sem_.post();
		} catch (RuntimeException e) {
		}
	}

	public synchronized void acquire() {
		sem_.acquire();
	}

	public void acquire(long milliSeconds) {
		sem_.acquire(milliSeconds);
	}

}
