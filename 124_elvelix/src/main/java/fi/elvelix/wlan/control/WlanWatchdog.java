package fi.elvelix.wlan.control;

import org.apache.commons.logging.Log;

/**
 * Checks every ten seconds that the WLAN module still answers.
 */
final class WlanWatchdog extends Thread {

	private static final int CHECK_INTERVAL = 10000;

	private final WlanModuleLink link;

	private final Log log;

	private volatile boolean running;

	WlanWatchdog(WlanModuleLink link, Log log) {
		this.link = link;
		this.log = log;
	}

	public synchronized void start() {
		// Set before the thread starts so that run() does not skip its loop.
		running = true;
		super.start();
	}

	public void run() {
		try {
			while (running) {
				// Sleeps first, so the first check comes 10 s after start, and shutdown may take
				// one full interval to take effect.
				Thread.sleep(CHECK_INTERVAL);
				try {
					link.sendCommand("AT");
				} catch (Exception e) {
					// A failed check is only logged, and the checks go on.
					log.warn("[WLAN] AT check failed: " + e);
				}
			}
		} catch (InterruptedException e) {
		}
	}

	boolean isRunning() {
		return running;
	}

	void shutdown() {
		running = false;
	}
}
