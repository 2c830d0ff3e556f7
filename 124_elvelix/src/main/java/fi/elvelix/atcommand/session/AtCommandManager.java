/*
 * Drives AT command traffic over a device that open loads by class name, and passes unsolicited
 * result codes on to registered listeners. sendCommand and sendCommands lock the device, format
 * each command, keep at least 100 ms between successful sends and arm a timer for each
 * transmission. The device calls onUnsolicited, which splits the text into CRLF-led pieces and
 * queues them. A worker thread, started by the first addListener, drains that queue and hands each
 * piece to every listener. logPrefix doubles as the monitor guarding the queue. checkOpen makes
 * sending fail until open has run, and close stops the worker and releases the device.
 */
package fi.elvelix.atcommand.session;

import java.io.IOException;
import java.util.Timer;

import org.apache.commons.logging.Log;
import fi.calnovan.collect.IntObjectMap;
import fi.calnovan.collect.ObjectArrayList;

public final class AtCommandManager implements AtCommandApi, Runnable {

	private long nextAllowedCommandTime;

	private int responseTimeout = 60000;

	private boolean opened;

	private IntObjectMap urcHandlers;

	private Log logger;

	private ObjectArrayList buffer;

	private Thread urcThread;

	private int flags;

	public String logPrefix = "[AT] ";

	private volatile long commandStartTime;

	private static int activeInstances;

	private static long defaultTimeout = 900000L;

	private Timer timer;

	private AtDevice device;

	private final StringBuffer commandBuffer = new StringBuffer(30);

	private static final int RECOVERY_FLAG_ECC = 1;

	private static final int RECOVERY_FLAG_LEN = 8;

	/**
	 * The ECC bit stays clear because eccRecovery is fixed false, so flags always ends up as 8.
	 */
	public AtCommandManager(Log logr, boolean tmo) {
		if (logr == null)
			throw new IllegalArgumentException();
		this.logger = logr;
		boolean eccRecovery = false;
		if (eccRecovery)
			this.flags |= RECOVERY_FLAG_ECC;
		this.flags |= RECOVERY_FLAG_LEN;
		activeInstances++;
	}

	public final synchronized void open() throws IOException {
		if (this.opened)
			return;
		try {
			String atc = "fi.elvelix.a1.a.a.a";
			// Bits 1 and 8 of flags give the first two configure arguments; with flags 8 this
			// passes false, true, false, false.
			AtDevice at = (AtDevice) Class.forName(atc).newInstance();
			at.configure((flags & 1) == 1, (flags & 8) == 8, (flags & 2) == 2,
					(flags & 4) == 4);
			this.device = at;
			// Listeners added before open already exist, so the device is wired to this manager
			// here; otherwise addListener does it later.
			if (this.urcHandlers != null) {
				this.device.setUrcHandler(this);
			}

			this.opened = true;
		} catch (Exception e) {
			throw new IOException("AT " + e.getMessage());
		}

	}

	/**
	 * Only the first call creates the map, the URC queue and the worker thread; later calls just
	 * add to the map.
	 */
	public final synchronized void addListener(Object key, UrcListener list) {
		if (list == null)
			throw new IllegalArgumentException("handler");
		if (urcHandlers == null) {
			urcHandlers = new IntObjectMap(4, 2);

			if (device != null) {
				device.setUrcHandler(this);
			}
			buffer = new ObjectArrayList();
			urcThread = new Thread(this);
			urcThread.start();

		}
		synchronized (urcHandlers) {
			urcHandlers.put(key, list);
		}
	}

	public final void removeListener(Object key) {
		if (urcHandlers != null) {
			synchronized (urcHandlers) {
				urcHandlers.removeKey(key);
			}
		}
	}

	public final void close() {
		opened = false;
		// The interrupt breaks the worker's wait, and nulling urcHandlers ends its loop.
		if (urcThread != null) {
			urcThread.interrupt();
			urcThread = null;
			urcHandlers.clear();
			urcHandlers = null;
		}
		// Errors while draining or cancelling are ignored, so device.close is still reached.
		try {
			if (device.hasPending())
				device.readPending();
			device.cancel();
		} catch (Exception _ex) {
		}
		try {
			device.close();
		} catch (Exception ex) {
			logger.warn(logPrefix, ex);
		}
		buffer = null;
		activeInstances--;
	}

	public final boolean isOpen() {
		return opened;
	}

	/**
	 * Does nothing until a listener exists, since the queue is created with the first listener.
	 */
	public final void onUnsolicited(String atc) {
		System.out.println(logPrefix + "URC: " + atc);
		if (urcHandlers == null)
			return;
		if (atc == null) {
			logger.error(logPrefix + "null URC");
			return;
		}
		synchronized (logPrefix) {
			if (!atc.startsWith("\r\n"))
				atc = "\r\n" + atc;
			// Each piece runs from its CRLF up to the next one, e.g. "\r\nA\r\nB" gives "\r\nA"
			// and "\r\nB". A CRLF that ends a code keeps to it when the next code brings its own,
			// e.g. "\r\nA\r\n\r\nB" gives "\r\nA\r\n" and "\r\nB". A trailing CRLF stays in the
			// last piece.
			int indexOf = 0;
			while (indexOf != -1) {
				int i = indexOf + 1;
				String line = atc;
				if (i >= line.length())
					i = -1;
				else if ((i = line.indexOf("\r\n", i)) == -1)
					i = -1;
				else if (line.length() <= i + 2)
					i = -1;
				else if (line.startsWith("\r\n", i + 2))
					i = i + 2;
				if (i != -1)
					buffer.add(atc.substring(indexOf, i));
				else
					buffer.add(atc.substring(indexOf));
				indexOf = i;
			}
			// Wakes the worker in run, which waits on the same monitor.
			logPrefix.notifyAll();
		}
	}

	public final String sendCommand(String atc) {
		checkOpen();

		// commandStartTime stays set when a send throws. A command started over 60 s ago is
		// therefore taken as stuck, and the device is cancelled first.
		if (commandStartTime > 0
				&& commandStartTime + responseTimeout < System
						.currentTimeMillis()) {
			try {
				device.cancel();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("atCommand cancel failed");
			}
		}

		String resp;
		synchronized (device) {
			resp = transmit(atc);
		}
		if (logger.isDebugEnabled())
			logger.debug(logPrefix + atc + '\n' + resp);
		return resp;
	}

	private String transmit(String atc) {
		String formatted = formatCommand(atc);
		String resp;
		try {
			// A new timer each call fires TimeoutTask after 900 s; the finally block cancels it
			// whether or not the send succeeds.
			timer = new Timer();
			timer.schedule(new TimeoutTask(this), defaultTimeout);

			resp = device.send(formatted);
			commandStartTime = 0L;
			// formatCommand sleeps until this moment, spacing the next command at least 100 ms
			// after a successful send.
			nextAllowedCommandTime = System.currentTimeMillis() + 100L;
		} catch (Exception ex) {
			throw new IllegalArgumentException(logPrefix + ex);
		} finally {
			cancelTimer();
		}
		return resp;

	}

	/**
	 * Example: "+CSQ" becomes "AT+CSQ\r", while "at+cops?\r" is left unchanged.
	 */
	private String formatCommand(String atc) {
		commandBuffer.delete(0, commandBuffer.length());
		commandBuffer.append(atc);
		// a payload ending in Ctrl-Z is sent as is
		if (!atc.endsWith("\u001a")) {
			if (!atc.endsWith("\r") && !atc.endsWith("\r\n"))
				commandBuffer.append('\r');
			if (!atc.startsWith("AT") && !atc.startsWith("at"))
				commandBuffer.insert(0, "AT");
		}
		String formatted = commandBuffer.toString();
		// The log prefix is added after the command string is taken, so it is never sent to the device.
		commandBuffer.insert(0, "S:");
		commandBuffer.insert(0, this.logPrefix);
		this.logger.debug(commandBuffer);
		// Set before the send and cleared by transmit only on success, which lets a stuck command
		// be detected.
		this.commandStartTime = System.currentTimeMillis();
		if (commandStartTime < nextAllowedCommandTime) {
			try {
				Thread.sleep(nextAllowedCommandTime - commandStartTime);
			} catch (InterruptedException ignored) {
			}
		}
		return formatted;
	}

	public final String[] sendCommands(String atcmds[]) {
		checkOpen();

		if (commandStartTime > 0
				&& commandStartTime + responseTimeout < System
						.currentTimeMillis()) {
			device.cancel();
		}

		String[] resps = new String[atcmds.length];

		synchronized (device) {
			for (int i = 0; i < atcmds.length; i++) {
				try {
					// A null entry or a failing command fills its slot with an "EXCEPTION:"
					// string, so one failure does not stop the batch.
					if (atcmds[i] == null)
						resps[i] = "EXCEPTION:null";
					else
						resps[i] = transmit(atcmds[i]);
				} catch (Exception ex) {
					resps[i] = "EXCEPTION:" + ex;
				}
			}
		}

		if (logger.isDebugEnabled()) {
			StringBuffer sb = new StringBuffer(this.logPrefix);
			sb.append('\n');
			for (int i = 0; i < atcmds.length; i++) {
				sb.append(resps[i]);
				sb.append('\n');
			}
			logger.debug(sb);
		}
		return resps;
	}

	public final String sendPlain(String req) {
		return device.sendPlain(req);
	}

	public final String sendQuery(String req) {
		return device.sendQuery(req);
	}

	private synchronized void checkOpen() {
		if (!opened)
			throw new IllegalStateException(logPrefix);
	}

	/**
	 * Waits on logPrefix while the queue is empty, then removes the piece at index 0 and passes it
	 * to each listener under the map's lock. The loop exits when interrupted during the wait or
	 * once close has cleared urcHandlers.
	 */
	public final void run() {
		while (urcHandlers != null) {
			try {
				synchronized (logPrefix) {
					if (buffer.size() == 0)
						logPrefix.wait();
				}
			} catch (InterruptedException _ex) {
				break;
			}
			String urc = null;
			synchronized (logPrefix) {
				try {
					// If the remove throws, urc stays null and that round dispatches nothing.
					urc = (String) buffer.remove(0);
				} catch (Exception ex) {
				}
			}
			if (urc != null)
				try {
					synchronized (urcHandlers) {
						// The catch sits outside the loop, so an exception from one listener skips
						// the remaining listeners for that piece.
						for (int i = 0; i < urcHandlers.size(); i++)
							((UrcListener) urcHandlers.get(i))
									.onUnsolicited(urc);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					logger.error("URC err." + urc, ex);
				}
		}
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

	}

	/**
	 * Runs when a command passes the 900 s default. It only stops the timer and leaves the device
	 * untouched.
	 */
	static void onTimeout(AtCommandManager manager) {
		manager.cancelTimer();
	}

}
