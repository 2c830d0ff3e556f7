/*
 * Blocks the calling thread until the user presses Enter or the device manager connection drops,
 * then counts down the shutdown latch so the waiting side can shut down. Both setters must be
 * called before start.
 */
package com.sun.jme.toolkit.jsr229.console;

import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnectionListener;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class PaymentConsoleCLI {

	private ObjectServerConnection deviceManagerConnection;
	
	private CountDownLatch shutdownLatch;

	public void setShutdownLatch(CountDownLatch shutdownLatch) {
		this.shutdownLatch = shutdownLatch;
	}
	
	public PaymentConsoleCLI() {
	}

	public void setDeviceManagerConnection(ObjectServerConnection deviceManagerConnection) {
		this.deviceManagerConnection = deviceManagerConnection;
	}

	public void start() throws Exception {
		deviceManagerConnection.addConnectionListener(new ObjectServerConnectionListener() {
			@Override
			public void openFailed() throws IOException {
			}

			@Override
			public void connectionLost() {
				// closing stdin unblocks the read below
				try {
					System.in.close();
				} catch (IOException e) {
				}
			}
		});
		System.out.println("Press <Enter> to exit");
		// Any input byte, including the newline from Enter, ends the wait.
		System.in.read();
		shutdownLatch.countDown();
	}
}
