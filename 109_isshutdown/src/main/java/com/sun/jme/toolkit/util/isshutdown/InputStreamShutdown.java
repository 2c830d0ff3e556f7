package com.sun.jme.toolkit.util.isshutdown;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

/**
 * Waits for input on the configured stream ({@code System.in} by default) and signals component shutdown by
 * counting down the shutdown trigger latch.
 *
 * Pending input is discarded first and the optional notification message is
 * printed; reaching end of stream or an error ends the listener without
 * triggering shutdown.
 */
public final class InputStreamShutdown implements Runnable {

	private static final Logger LOGGER = Logger.getLogger(InputStreamShutdown.class);

	private CountDownLatch shutdownTriggerLatch;

	private InputStream inputStream = System.in;

	private PrintStream printStream;

	private String notificationMessage;

	public void start() {
		// Runs on its own thread because the read blocks indefinitely.
		new Thread(this).start();
	}

	public void setShutdownTriggerLatch(CountDownLatch shutdownTriggerLatch) {
		this.shutdownTriggerLatch = shutdownTriggerLatch;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public void setPrintStream(PrintStream printStream) {
		this.printStream = printStream;
	}

	public void setNotificationMessage(String notificationMessage) {
		this.notificationMessage = notificationMessage;
	}

	@Override
	public void run() {
		try {
			// Flush input.
			int inputCount;
			// Loop because skip may drop fewer bytes than available reports, so only input typed
			// after the notification counts.
			while ((inputCount = inputStream.available()) > 0) {
				inputStream.skip(inputCount);
			}

			if (printStream != null) {
				printStream.println(notificationMessage);
			}

			// Blocks until one byte arrives; any single byte, such as a bare Enter, triggers
			// shutdown.
			if (inputStream.read() == -1) {
				// End of stream: stop listening without shutting down.
				return;
			}
		}
		catch (Exception e) {
			// The latch is not counted down here, so threads waiting on it keep waiting.
			return;
		}

		LOGGER.debug("Shutting down.");
		// The latch must be set before start, or this throws NullPointerException on the listener
		// thread.
		shutdownTriggerLatch.countDown();
	}
}
