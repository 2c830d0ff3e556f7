package com.sun.midp.io;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

class BaseOutputStream extends OutputStream {
	ConnectionBaseAdapter parent;
	byte[] buf = new byte[1];

	BaseOutputStream(ConnectionBaseAdapter parent) {
		this.parent = parent;
	}

	private void ensureOpen() throws InterruptedIOException {
		if (parent == null) {
			throw new InterruptedIOException("Stream closed");
		}
	}

	/**
	 * Begin executing a write operation.
	 * 
	 * @param b
	 *            the byte to write to the output stream.
	 */
	public void write(int b) throws IOException {
		// Only the low 8 bits of b are written.
		buf[0] = (byte) b;
		write(buf, 0, 1);
	}

	/**
	 * Write bytes to the output stream.
	 * 
	 * @param b
	 *            the buffer to write from.
	 * @param off
	 *            the offset into the buffer to start.
	 * @param len
	 *            the number of bytes to write.
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		int written = 0;
		ensureOpen();
		if (len == 0) {
			return;
		}

		// touches the buffer so that invalid indexes fail early
		int dummy = b[off] + b[(len - 1)] + b[(off + len - 1)];

		// writeBytes may accept fewer bytes than offered, so the loop repeats until all len bytes
		// are written.
		do {
			try {
				written += parent.writeBytes(b, off + written, len - written);
			} finally {

				// Because this check is in a finally block, a stream closed during the write
				// reports "Stream closed", even in place of an exception from writeBytes.
				if (parent == null) {
					throw new InterruptedIOException("Stream closed");
				}
			}
		} while (written != len);
	}

	/**
	 * Flushes the parent connection.
	 */
	public void flush() throws IOException {
		ensureOpen();
		parent.flush();
	}

	/**
	 * Closes the connection which performs the stream protocol specific
	 * close operation and sets 'parent' to null.
	 * 
	 * @exception IOException
	 *                if an I/O error occurs.
	 */
	public void close() throws IOException {
		if (parent != null) {
			parent.closeOutputStream();
			parent = null;
		}
	}

}
