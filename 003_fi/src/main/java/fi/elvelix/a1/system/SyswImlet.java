package fi.elvelix.a1.system;

import javax.microedition.midlet.MIDlet;

/**
 * Starts the platform: SYSW with its AT service, COP driver, IO, watchdog and logging, then the CAN, BLE and
 * WLAN services. Destroying the IMlet powers the device down.
 */
public class SyswImlet extends MIDlet implements Runnable {

	protected void startApp() {
		// Initialisation runs on its own thread, so startApp returns without waiting for it.
		new Thread(this).start();
	}

	public void run() {
		try {
			// Set before the first getInstance call, which creates the instance.
			Sysw.setPathToApplicationStorage("a:/sysw/");
			Sysw sysw = Sysw.getInstance();
			sysw.initialize(false);
			// The results are discarded; these calls only bring the services up.
			sysw.getCanFactory();
			sysw.getBleManager();
			sysw.getWlanManager();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		Sysw.getInstance().release(Sysw.MODE_POWERDOWN, 0, 60);
	}
}
