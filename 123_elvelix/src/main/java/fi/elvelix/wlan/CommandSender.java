package fi.elvelix.wlan;

import java.io.IOException;

/**
 * Sends byte commands to the WLAN module, pausing briefly after each write.
 */
public class CommandSender {

	WlanModuleManager transport;

	/**
	 * Synchronized, so one write and its 5 ms pause finish before the next send starts. An
	 * interrupt cuts the pause short silently.
	 */
	public synchronized void send(final byte[] data) throws IOException {
		transport.sendDataChunk(data, 0);
		try { Thread.sleep(5); } catch (InterruptedException e) {}
	}

	public CommandSender(WlanModuleManager transport) {
		this.transport = transport;
		// This array is built but never used.
		byte[] chunk = {27, 'R', ':', 0,0,0,0, ':'};
	}
}
