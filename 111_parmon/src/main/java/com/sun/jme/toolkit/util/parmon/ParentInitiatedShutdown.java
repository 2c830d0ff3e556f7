/*
 * Counts down the injected latch when the parent process ends, releasing whichever thread waits on
 * it to begin shutdown.
 */
package com.sun.jme.toolkit.util.parmon;

import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

public final class ParentInitiatedShutdown implements ParentProcessListener {

	private static final Logger LOGGER = Logger.getLogger(ParentInitiatedShutdown.class);

	private CountDownLatch shutdownLatch;

	public void setShutdownLatch(final CountDownLatch shutdownLatch) {
		this.shutdownLatch = shutdownLatch;
	}

	@Override
	public void processTerminated() {
		LOGGER.debug("Shutting down.");
		// The latch must be set first; otherwise this call fails.
		shutdownLatch.countDown();
	}

}
