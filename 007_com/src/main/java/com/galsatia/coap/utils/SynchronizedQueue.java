package com.galsatia.coap.utils;

import com.galsatia.coap.debug.Debug;

import java.util.Vector;

/**
 * Unbounded FIFO; dequeue blocks by polling, with no timeout.
 */
public class SynchronizedQueue {

	private Vector queue_ = null;

	public SynchronizedQueue() {
		queue_ = new Vector();
	}
	
	public SynchronizedQueue(int initCapacity) {
		queue_ = new Vector(initCapacity);
	}

	public void enqueue(Object obj) {
		synchronized (queue_) {
			queue_.addElement(obj);
			Debug.assertTrue(queue_.size() != 0);
		}
	}

	/**
	 * Sleeps 20 ms even when items are waiting. An interrupt ends the wait with a
	 * RuntimeException.
	 */
	public Object dequeue() {
		int qSize = -1;
		Object object = null;
		do {
			try {
				Thread.sleep(20); // sleep 20 ms
			} catch (InterruptedException e) {
				throw new RuntimeException("sleep failed, " + e.getMessage());
			}

			synchronized (queue_) {
				qSize = queue_.size();
				if (qSize != 0) {
					object = queue_.elementAt(0);
					queue_.removeElementAt(0);
				}
			}
		} while (qSize == 0);

		Debug.assertTrue(qSize != 0);

		// Size is checked and the head removed under the same lock, so concurrent consumers
		// cannot race for the last element.
		return object;
	}
}
