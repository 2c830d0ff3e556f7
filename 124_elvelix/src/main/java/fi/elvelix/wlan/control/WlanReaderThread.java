package fi.elvelix.wlan.control;

import org.apache.commons.logging.Log;

import java.io.InputStream;

/**
 * Reads the WLAN module's output line by line and hands the lines to the link.
 */
final class WlanReaderThread extends Thread {

	private final WlanModuleLink link;

	private final Log log;

	private final InputStream in;

	private volatile boolean running = true;

	WlanReaderThread(WlanModuleLink link, Log log, InputStream in) {
		this.link = link;
		this.log = log;
		this.in = in;
	}

	public void run() {
		StringBuffer line = new StringBuffer();
		try {
			while (running) {
				// Polls every 20 ms instead of blocking in read(), so shutdown takes effect within
				// about 20 ms.
				if (in.available() == 0) {
					Thread.sleep(20);
					continue;
				}
				int c = in.read();
				// CR and LF both end a line. The empty line between them is dropped.
				if (c == '\r' || c == '\n') {
					if (line.length() > 0) {
						link.received(line.toString());
						line.setLength(0);
					}
				} else if (c >= 0) {
					line.append((char) c);
				}
			}
		} catch (Exception e) {
			// Errors after shutdown are not logged.
			if (running) {
				log.error("[WLAN] reader: " + e);
			}
		}
	}

	void shutdown() {
		running = false;
	}
}
