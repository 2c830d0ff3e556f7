/*
 * Counting semaphore that waits by polling every 20 ms. post raises the count up to a fixed
 * maximum and throws beyond it, and a successful acquire takes one unit from the count. Every read
 * and change of the count happens under valueObject_. The timed acquire gives up with a
 * RuntimeException once its time has passed.
 */
package com.galsatia.coap.utils;

import com.galsatia.coap.debug.Debug;

final public class Semaphore {
	private int maxValue_ = Integer.MAX_VALUE;
	private int value_ = 0;
	private Object valueObject_ = new Object();
	
	public Semaphore() {
		this(0, Integer.MAX_VALUE);
	}
	
	public Semaphore(int initValue, int maxValue) {
		if (initValue < 0) {
			throw new IllegalArgumentException("init value should be greater than or equal with 0");
		}
		if (maxValue < 1) {
			throw new IllegalArgumentException("max value should be greater than or equal with 1");
		}
		
		value_ = initValue;
		maxValue_ = maxValue;		
	}
	
	public void post() {
		Debug.assertTrue(value_ >= 0);
        synchronized(valueObject_) {
        	if (value_ < maxValue_) {
        		value_++;
        	} else {
        		throw new RuntimeException("reached max value");
        	}
        }
	}
	
	/**
	 * Polls every 20 ms instead of wait/notify. The method lock lets only one untimed acquirer poll
	 * at a time; the decrement rechecks the count under the value lock.
	 */
	public synchronized void acquire() {
		int tempValue = 0;
		while(true) {
			synchronized(valueObject_) {
				tempValue = value_;
			}
			if (tempValue == 0) {
				try {
					Thread.sleep(20);
				} catch(InterruptedException e) {
					System.err.println("exception happened while sleep, " + e.getMessage());
					e.printStackTrace();
					// The interrupt flag is restored before giving up, so callers can still see
					// it.
					Thread.currentThread().interrupt();
					throw new RuntimeException("interrupted while waiting for semaphore", e);
				}
			} else {				
				synchronized(valueObject_) {
					// Another acquirer, such as a timed one that does not hold the method lock,
					// may have taken the unit since it was read, so the loop starts over.
					if (value_ == 0) continue;
					--value_;
					Debug.assertTrue(value_ >= 0);
				}
				return;
			}
		}		
	}
	
	public void acquire(long milliSeconds) {
		int tempValue = 0;
		long entryTime = System.currentTimeMillis();
		while(true) {
			synchronized(valueObject_) {
				tempValue = value_;
			}
			
			if (tempValue == 0) {
				try {
					Thread.sleep(20);
				} catch(InterruptedException e) {
					System.err.println("exception happened while sleep, " + e.getMessage());
					e.printStackTrace();
				}
				// Time is checked only after a sleep while the count is zero, so a timeout of 0
				// still waits about 20 ms, and an interrupt just ends that sleep early.
				if (System.currentTimeMillis() - entryTime > milliSeconds) {
					throw new RuntimeException("timeout for semaphore acquire");
				}
				
			} else {
				synchronized(valueObject_) {
					if (value_ == 0) continue;
					--value_;
					Debug.assertTrue(value_ >= 0);
				}
				return;
			}
		}		
	}
}
