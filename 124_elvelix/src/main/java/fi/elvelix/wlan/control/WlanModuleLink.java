package fi.elvelix.wlan.control;

import fi.elvelix.a1.system.event.IEventDispatcher;
import fi.elvelix.a11.system.wlan.IWlanUrcListener;
import fi.elvelix.a11.system.wlan.WlanAtCommandSender;
import fi.elvelix.sysw.SyswController;
import org.apache.commons.logging.Log;

import java.io.IOException;
import java.util.Vector;

/**
 * The WLAN module on COM0: sends its AT commands and hands the lines read from it to the command
 * waiting for them or, when none waits, to the listeners as URCs.
 */
public final class WlanModuleLink implements WlanContext {

	private static final int AT_TIMEOUT = 10000;

	private final WlanModuleController controller;

	private final Vector listeners = new Vector();

	private final StringBuffer response = new StringBuffer();

	private WlanAtCommandSender sender;

	private boolean waiting;

	private volatile boolean releasing;

	private int mode;

	WlanModuleLink(Log log, SyswController sysw, IEventDispatcher events) {
		controller = new WlanModuleController(this, log, sysw, events);
	}

	public void init() {
		// Cleared so that isReleasing reads false again after a re-init following release.
		releasing = false;
		controller.initialize();
	}

	void shutdown() {
		controller.shutdown();
	}

	void setSender(WlanAtCommandSender sender) {
		this.sender = sender;
	}

	void addListener(IWlanUrcListener listener) {
		listeners.addElement(listener);
	}

	/**
	 * @return the response lines up to OK or ERROR
	 */
	synchronized String sendCommand(String at) throws IOException {
		// Only one command runs at a time because the method holds the monitor. wait() gives the
		// monitor up so that received() can deliver the lines.
		if (sender == null) {
			throw new IOException("[WLAN] module not open");
		}
		// Cleared before sending so that lines of the previous command don't mix in.
		response.setLength(0);
		// Set before sending so that an answer arriving at once goes to this command and not to
		// the listeners.
		waiting = true;
		sender.send(at.getBytes());
		// The deadline is fixed, so a wake-up after 4 s waits only the remaining 6 s.
		long end = System.currentTimeMillis() + AT_TIMEOUT;
		try {
			while (waiting) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					throw new IOException("[WLAN] no response to " + at);
				}
				wait(left);
			}
		} catch (InterruptedException e) {
			throw new IOException("[WLAN] interrupted: " + at);
		} finally {
			// Cleared on every exit, timeout included, so that later lines go to the listeners as
			// URCs.
			waiting = false;
		}
		return response.toString();
	}

	/**
	 * One line read from the module.
	 */
	void received(String line) {
		synchronized (this) {
			if (waiting) {
				response.append(line).append("\r\n");
				// The answer ends at a line exactly "OK" or at any line starting with "ERROR".
				if (line.equals("OK") || line.startsWith("ERROR")) {
					waiting = false;
					notifyAll();
				}
				// While a command waits, every line is taken as its answer, unsolicited ones
				// included.
				return;
			}
		}
		// Listeners are called outside the lock. The first one that returns true stops the rest.
		for (int i = 0; i < listeners.size(); i++) {
			if (((IWlanUrcListener) listeners.elementAt(i)).handleWlanUrc(line)) {
				break;
			}
		}
	}

	void setMode(int mode) {
		this.mode = mode;
	}

	void disconnect() throws IOException {
		// The mode is cleared before the command, so it stays 0 even if the command fails.
		setMode(0);
		sendCommand("AT+WD");
	}

	/**
	 * Takes down the limited access point, if the module runs one.
	 */
	void deactivate() throws IOException {
		if (mode == 2) {
			disconnect();
		}
	}

	/**
	 * Puts the module to sleep without waiting for its answer.
	 */
	void release() {
		// Set before sending. Any failure, including having no sender yet, is ignored.
		releasing = true;
		try {
			sender.send("AT+PSDPSLEEP".getBytes());
		} catch (Exception e) {
		}
	}

	boolean isReleasing() {
		return releasing;
	}

	/**
	 * @return String[] {SSID, RSSI} for each access point in the module's scan
	 */
	Vector listStations() throws IOException {
		String scan = sendCommand("AT+WS");
		Vector aps = new Vector();
		// Access point lines follow the header line containing "Security". The loop ends at the
		// first line without a comma before its CRLF. Each line needs at least five fields, the
		// second being the SSID and the fifth the RSSI.
		int line = scan.indexOf("Security");
		while ((line = scan.indexOf("\r\n", line) + 2) > 1 && scan.indexOf(',', line) > 0
				&& scan.indexOf(',', line) < scan.indexOf("\r\n", line)) {
			String[] fields = split(scan.substring(line, scan.indexOf("\r\n", line)));
			aps.addElement(new String[] { fields[1], fields[4] });
		}
		return aps;
	}

	private static String[] split(String line) {
		Vector parts = new Vector();
		int from = 0;
		// Empty fields are kept and every field is trimmed, so "a, ,b" gives "a", "", "b".
		for (int comma; (comma = line.indexOf(',', from)) >= 0; from = comma + 1) {
			parts.addElement(line.substring(from, comma).trim());
		}
		parts.addElement(line.substring(from).trim());
		String[] fields = new String[parts.size()];
		parts.copyInto(fields);
		return fields;
	}
}
