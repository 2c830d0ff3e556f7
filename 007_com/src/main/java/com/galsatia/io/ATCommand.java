package com.galsatia.io;

import com.galsatia.internal.ATCommandHelper;
import com.galsatia.internal.ATCommandHelper.Events;
import com.galsatia.internal.ATCommandHelper.LineCodes;
import com.galsatia.internal.ATCommandHelper.OptCodes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Sends AT commands to the module's AT interpreter and reports its unsolicited
 * result codes and the changes of the V.24 lines to ATCommandListeners.
 * A command answered with CONNECT switches the instance to data mode: the data
 * then flows through getDataInputStream() and getDataOutputStream() until
 * breakConnection() or the end of the connection.
 * Apart from send, no method throws a checked exception: a failing native call
 * is reported as IllegalStateException.
 */
public class ATCommand {

	/** Lines that end a response. */
	private static final String[] RESULT_CODES = { "OK", "ERROR", "+CME ERROR", "+CMS ERROR", "CONNECT",
			"NO CARRIER", "BUSY", "NO ANSWER", "NO DIALTONE" };
	/** Prompt for the text of a command such as +CMGS. */
	private static final String PROMPT = "> ";

	private final int handle;
	/**
	 * ring, dsr, dcd and conn only filter which changes reach the listeners; dtr decides whether
	 * setDTR has any effect.
	 */
	private final boolean ring, dsr, dcd, dtr, conn;
	private final Vector listeners = new Vector();
	private final StringBuffer response = new StringBuffer();
	private ATCommandResponseListener responseListener;
	private boolean pending;
	private boolean cancelled;
	private boolean released;
	private boolean dataMode;
	private int lines;
	private int options;
	private InputStream dataIn;
	private OutputStream dataOut;

	/**
	 * Opens an AT instance that reports all line changes.
	 * @param csdSupport true for the instance that carries data connections
	 * @exception IllegalStateException if no AT instance is free
	 */
	public ATCommand(boolean csdSupport) {
		this(csdSupport, true, true, true, true, true);
	}

	/**
	 * @param csdSupport true for the instance that carries data connections
	 * @param ring report RING changes
	 * @param dsr report DSR changes
	 * @param dcd report DCD changes
	 * @param dtr let setDTR drive the DTR line
	 * @param conn report CONN changes
	 * @exception IllegalStateException if no AT instance is free
	 */
	public ATCommand(boolean csdSupport, boolean ring, boolean dsr, boolean dcd, boolean dtr, boolean conn) {
		this.ring = ring;
		this.dsr = dsr;
		this.dcd = dcd;
		this.dtr = dtr;
		this.conn = conn;
		handle = ATCommandHelper.nativeOpenATCommand(csdSupport);
		// Baselines for the XOR in linesChanged and optionsChanged. Without them, the first event
		// would report every set bit as a change.
		lines = readLines();
		options = readOptions();
		// The Dispatcher reads every response, URC and line change. Send only waits for it.
		new Thread(new Dispatcher(), "ATCommand-" + handle).start();
	}

	/**
	 * Sends a command line, e.g. "AT+CSQ\r", and waits for its response.
	 * @return the response up to and including its result code, or up to the
	 *         "> " prompt of a command that asks for text
	 * @exception ATCommandFailedException if the command was cancelled, the
	 *            instance is released or the line could not be written
	 */
	public synchronized String send(String command) throws ATCommandFailedException {
		start(command, null);
		while (pending) {
			try {
				// wait() releases the monitor, so the Dispatcher's synchronized readResponse can
				// append bytes and clear pending.
				wait();
			} catch (InterruptedException e) {
				// An interrupt counts as a cancel, so send then throws ATCommandFailedException.
				pending = false;
				cancelled = true;
			}
		}
		// cancelled is set by cancelCommand, release, an interrupt, or a failed read in the
		// Dispatcher.
		if (cancelled) {
			throw new ATCommandFailedException("AT command cancelled");
		}
		return response.toString();
	}

	/**
	 * Sends a command line without waiting; the response goes to the listener.
	 */
	public synchronized void send(String command, ATCommandResponseListener listener)
			throws ATCommandFailedException {
		// Returns once the line is written. A following send waits in start until this response
		// has ended.
		start(command, listener);
	}

	/** Stops waiting for the response of the pending command. */
	public synchronized void cancelCommand() {
		if (pending) {
			pending = false;
			cancelled = true;
			notifyAll();
		}
	}

	public void addListener(ATCommandListener listener) {
		listeners.addElement(listener);
	}

	public void removeListener(ATCommandListener listener) {
		listeners.removeElement(listener);
	}

	public boolean getRING() {
		return (readLines() & LineCodes.RI) != 0;
	}

	public boolean getDSR() {
		return (readLines() & LineCodes.DSR) != 0;
	}

	public boolean getDCD() {
		return (readLines() & LineCodes.DCD) != 0;
	}

	/** @return true while a data connection is up */
	public boolean getCONN() {
		return (readOptions() & OptCodes.CSD) != 0;
	}

	public void setDTR(boolean set) {
		if (dtr) {
			try {
				ATCommandHelper.nativeSetDtrHW(handle, set);
			} catch (IOException e) {
				throw new IllegalStateException(e.getMessage());
			}
		}
	}

	public boolean csdSupported() {
		try {
			return ATCommandHelper.nativeGetCSDSupport(handle);
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * Leaves data mode with the escape sequence and hangs up a connection that is
	 * still up.
	 * @return the response of the last command sent
	 */
	public String breakConnection() {
		synchronized (this) {
			// Cleared first so readResponse takes the answer to "+++" as a response and doesn't
			// leave it to the data stream.
			dataMode = false;
		}
		try {
			String result = send("+++");
			// The data connection can still be up after the escape; only then is ATH sent.
			if (getCONN()) {
				result = send("ATH\r");
			}
			return result;
		} catch (ATCommandFailedException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	public synchronized InputStream getDataInputStream() {
		if (dataIn == null) {
			// Created on first use. Every later call returns the same stream.
			dataIn = new DataInputStream();
		}
		return dataIn;
	}

	public synchronized OutputStream getDataOutputStream() {
		if (dataOut == null) {
			dataOut = new DataOutputStream();
		}
		return dataOut;
	}

	/** Closes the instance; it can't be used afterwards. */
	public void release() {
		synchronized (this) {
			if (released) {
				return;
			}
			// Set under the lock before cancelCommand, so a start waiting for a pending command
			// sees released and throws. A second release returns at once.
			released = true;
			cancelCommand();
		}
		try {
			ATCommandHelper.nativeNotifyCom(handle);
			ATCommandHelper.nativeCloseATCommand(handle);
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	private void start(String command, ATCommandResponseListener listener) throws ATCommandFailedException {
		// Runs inside a synchronized send, so wait() is on this. Only one command is pending at a
		// time; unlike in send, an interrupt here throws.
		while (pending && !released) {
			try {
				wait();
			} catch (InterruptedException e) {
				throw new ATCommandFailedException("AT command interrupted");
			}
		}
		if (released) {
			throw new ATCommandFailedException("ATCommand released");
		}
		// The previous command's text is dropped here, so send must have copied it before the next
		// start.
		response.setLength(0);
		pending = true;
		cancelled = false;
		responseListener = listener;
		try {
			byte[] bytes = command.getBytes();
			ATCommandHelper.nativeSendBytes(handle, bytes, 0, bytes.length);
		} catch (IOException e) {
			// Cleared so a failed write does not block every later command.
			pending = false;
			throw new ATCommandFailedException(e.getMessage());
		}
	}

	/** Reads the response bytes in command mode; stops behind a result code. */
	private void readResponse() throws IOException {
		ATCommandResponseListener listener = null;
		String done = null;
		byte[] b = new byte[1];
		synchronized (this) {
			// One byte at a time under the lock, so resultCode is checked after each byte. The
			// loop stops at a result code, on entering data mode, or when nothing is available.
			// Bytes behind a result code stay for the next STREAM_DATA event.
			while (done == null && !dataMode && ATCommandHelper.nativeAvailableBytes(handle) > 0
					&& ATCommandHelper.nativeReadBytes(handle, b, 0, 1) > 0) {
				response.append((char) (b[0] & 0xFF));
				// Bytes arriving with no command pending are collected but never end a response;
				// the next start discards them.
				String code = pending ? resultCode() : null;
				if (code != null) {
					// A result code starting with CONNECT switches to data mode. Later bytes are
					// left for DataInputStream.
					dataMode = code.startsWith("CONNECT");
					pending = false;
					done = response.toString();
					listener = responseListener;
					notifyAll();
				}
			}
		}
		// Called outside the lock, so the listener may send the next command. With a blocking
		// send, the listener is null.
		if (listener != null) {
			listener.ATResponse(done);
		}
	}

	/** @return the result code that ends the response so far, or null */
	private String resultCode() {
		String text = response.toString();
		// The text prompt has no CRLF, so it is matched before the line check.
		if (text.endsWith(PROMPT)) {
			return PROMPT;
		}
		// Shorter than 3 chars, e.g. a bare "\r\n", there is no line to match.
		if (!text.endsWith("\r\n") || text.length() < 3) {
			return null;
		}
		// Takes the last line without its CRLF. For "...\r\nOK\r\n" of length L, the search from
		// L-3 finds the '\n' at L-5, giving "OK". With no earlier '\n', the line starts at 0.
		String line = text.substring(text.lastIndexOf('\n', text.length() - 3) + 1, text.length() - 2);
		for (int i = 0; i < RESULT_CODES.length; i++) {
			// Prefix match, so "+CME ERROR: 10" and "CONNECT 9600" end a response too.
			if (line.startsWith(RESULT_CODES[i])) {
				return line;
			}
		}
		return null;
	}

	private void readUrcs() throws IOException {
		byte[] buffer = new byte[512];
		int n;
		while ((n = ATCommandHelper.nativeReadUrc(handle, buffer, 0, buffer.length)) > 0) {
			// Each chunk read is delivered as one event string, decoded with the platform default
			// charset.
			String urc = new String(buffer, 0, n);
			ATCommandListener[] all = listeners();
			for (int i = 0; i < all.length; i++) {
				all[i].ATEvent(urc);
			}
		}
	}

	private void linesChanged() {
		int now = readLines();
		int changed;
		synchronized (this) {
			// The XOR keeps only the bits that flipped. Example: RI|DCD before and DCD now gives
			// RI, reported as false.
			changed = now ^ lines;
			lines = now;
		}
		ATCommandListener[] all = listeners();
		for (int i = 0; i < all.length; i++) {
			// CTS changes also arrive here, but no listener method reports them.
			if (ring && (changed & LineCodes.RI) != 0) {
				all[i].RINGChanged((now & LineCodes.RI) != 0);
			}
			if (dsr && (changed & LineCodes.DSR) != 0) {
				all[i].DSRChanged((now & LineCodes.DSR) != 0);
			}
			if (dcd && (changed & LineCodes.DCD) != 0) {
				all[i].DCDChanged((now & LineCodes.DCD) != 0);
			}
		}
	}

	private void optionsChanged() {
		int now = readOptions();
		int changed;
		synchronized (this) {
			changed = now ^ options;
			options = now;
			// A dropped connection puts the instance back in command mode, even without
			// breakConnection.
			if ((now & OptCodes.CSD) == 0) {
				dataMode = false;
			}
		}
		if (conn && (changed & OptCodes.CSD) != 0) {
			ATCommandListener[] all = listeners();
			for (int i = 0; i < all.length; i++) {
				all[i].CONNChanged((now & OptCodes.CSD) != 0);
			}
		}
	}

	private ATCommandListener[] listeners() {
		// Copied so listeners can be added or removed from a callback without disturbing the loop.
		synchronized (listeners) {
			ATCommandListener[] all = new ATCommandListener[listeners.size()];
			listeners.copyInto(all);
			return all;
		}
	}

	private int readLines() {
		try {
			return ATCommandHelper.nativeReadV24(handle);
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	private int readOptions() {
		try {
			return ATCommandHelper.nativeReadOpt(handle);
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/** Waits for the module's events until the instance is released. */
	private class Dispatcher implements Runnable {
		public void run() {
			while (!released) {
				try {
					switch (ATCommandHelper.nativeWaitCom(handle)) {
					case Events.STREAM_DATA:
						try {
							readResponse();
						} catch (IOException e) {
							// Wakes a send waiting for this response before the error is passed to
							// the outer catch.
							cancelCommand();
							throw e;
						}
						break;
					case Events.URC_DATA:
						readUrcs();
						break;
					case Events.V24_CHANGED:
					case Events.V24_CHANGED_CTS:
					case Events.V24_CHANGED_DSR:
					case Events.V24_CHANGED_DCD:
					case Events.V24_CHANGED_RI:
						linesChanged();
						break;
					case Events.OPT_CHANGED:
						optionsChanged();
						break;
					default:
						break;
					}
				} catch (IOException e) {
					// the next event tells whether the instance is still open
				} catch (RuntimeException e) {
					// A RuntimeException, e.g. an IllegalStateException from a native read, ends
					// the thread only once released; otherwise the next event is awaited.
					if (released) {
						return;
					}
				}
			}
		}
	}

	/** Data of the connection, in data mode. */
	private class DataInputStream extends InputStream {
		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) > 0 ? b[0] & 0xFF : -1;
		}

		public int read(byte[] b, int off, int len) throws IOException {
			// A zero-length read returns 0, not -1, as the InputStream contract asks.
			if (len == 0) {
				return 0;
			}
			int n = ATCommandHelper.nativeReadBytes(handle, b, off, len);
			// Zero or a negative count from the native read is reported as end of stream.
			return n > 0 ? n : -1;
		}

		public int available() throws IOException {
			return ATCommandHelper.nativeAvailableBytes(handle);
		}
	}

	private class DataOutputStream extends OutputStream {
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		public void write(byte[] b, int off, int len) throws IOException {
			// Written straight to the native instance; data mode is not checked.
			ATCommandHelper.nativeSendBytes(handle, b, off, len);
		}
	}
}
