package com.galsatia.coap.utils;

/**
 * Simple thread helper to execute a long running task
 * e.g. periodically.
 */
public abstract class ThreadTask implements Runnable {
	protected Thread thread_ = null;
	protected volatile boolean running_ = false;
	protected long delay_ = 0;	/* interval (in ms) between executions,  >0: pause after each execution,
				   =0: execute continuously,
				   <0: pause before each execution */

	/**
	 * Constructor
	 * Executes the task continuously until it is stopped.
	 */
	public ThreadTask() {
		this.delay_ = 0;
	}

	/**
	 * Constructor
	 * @param delay  delay between executions (see delay_ description)
	 */
	public ThreadTask(long delay) {
		this.delay_ = delay;
	}

	/**
	 * Start thread.
	 */
	public synchronized void start() {
		if (this.thread_ == null) {
			this.running_ = true;
			// A second start() while a thread exists is ignored, so only one worker thread runs
			// per task.
			this.thread_ = new Thread(this);
			this.thread_.start();
		}
	}

	/**
	 * Request thread to stop and wait for it.
	 */
	public synchronized void stop() {
		if (this.thread_ != null) {
			this.running_ = false;
			try {
				this.thread_.join();
			} catch (InterruptedException ex) {
				throw new RuntimeException("wait for thread exit failed, " + ex.getMessage());
			} finally {
				// Cleared even when join() is interrupted, so a later start() can create a new
				// thread.
				this.thread_ = null;
			}
		}
	}

	/**
	 * Wait for the given time or until the task is stopped.
	 * 
	 * @return true  continue, 
	 *         false session stopped
	 */
	private boolean doWait(long ms) {
		if (ms < 0) {
			throw new IllegalArgumentException("delay is negative");
		}

		// The wait polls running_ every 20 ms, so stop() is noticed within about one tick. Even
		// ms=0 may sleep one tick.
		long expire = System.currentTimeMillis();
		expire += ms;

		/* wait until time for timeout expires or until the session has stopped */
		while (this.running_ && (System.currentTimeMillis() <= expire)) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException ex) {
				throw new RuntimeException("thread interrupted, " + ex.getMessage());
			}
		}
		// Returning running_ lets the caller tell an elapsed wait (true) from a stop request
		// (false).
		return this.running_;
	}

	/* Execute doSomething() until the task is stopped */
	public void run() {
		while (this.running_) {
			/* execute at once if delay_ >= 0, otherwise wait first */
			if ((this.delay_ >= 0) || (doWait(0 - this.delay_))) {
				doSomething();

				/* if delay_ > 0 pause after each execution */
				if ((this.delay_ > 0) && !doWait(delay_)) {
					break;
				}
			} else {
				break;
			}
		}
	}

	/**
	 * Overwrite this method to do your job
	 */
	protected void doSomething() {
	}
}
