package com.sun.midp.io;

import com.galsatia.debug.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * If the connection cannot mark by itself, mark/reset is emulated. Bytes read after mark() are
 * recorded in markBuf, and reset() replays them before reading further from the connection.
 */
class BaseInputStream extends InputStream {

	private ConnectionBaseAdapter parent;

	/**
	 * One-byte scratch array reused by read(), so a single-byte read does not allocate.
	 */
	byte[] buf = new byte[1];

	/**
	 * A null markBuf means there is no valid mark: none was set, it overflowed, or the stream was
	 * closed.
	 */
	byte[] markBuf = null;

	/**
	 * markSize counts the recorded bytes, markPos is the next one to replay, and isReadFromBuffer
	 * is true while replaying.
	 */
	int markSize = 0;

	int markPos = 0;

	boolean isReadFromBuffer = false;

	BaseInputStream(ConnectionBaseAdapter parent) throws IOException {
		Debug.Net("J [ConnectionBaseAdapter.BaseInputStream:constructor] enter.");
		this.parent = parent;
	}

	private void ensureOpen() throws InterruptedIOException {
		Debug.Net("J [ConnectionBaseAdapter.BaseInputStream:ensureOpen] enter.");
		// close() sets parent to null, so every operation after close lands here.
		if (parent == null) {
			throw new InterruptedIOException("Stream closed");
		}
		Debug.Net("J [ConnectionBaseAdapter.BaseInputStream:ensureOpen] leave.");
	}

	/**
	 * Returns the number of bytes that can be read
	 * 
	 * @return the number of bytes available to read before blocking
	 */
	public int available() throws IOException {
		Debug.Net("J [ConnectionBaseAdapter.BaseInputStream:available] enter.");
		ensureOpen();
		Debug.Net("J [ConnectionBaseAdapter.BaseInputStream:available] leave, parent.available");
		return parent.available();
	}

	/**
	 * Read a byte.
	 * 
	 * @return the next byte in the stream
	 */
	public int read() throws IOException {
		Debug.Net("J [ConnectionBaseAdapter.BaseInputStream:read] enter.");
		// A zero-byte result from the block read is also reported as end of stream.
		if (read(buf, 0, 1) > 0) {
			Debug.Net("J [ConnectionBaseAdapter.BaseInputStream:read] leave, return " +
					(buf[0] & 0xff));
			// Masking keeps the byte in 0..255, so a 0xFF byte is not confused with -1.
			return buf[0] & 0xff;
		} else {
			Debug.Net("J [ConnectionBaseAdapter.BaseInputStream:read] leave, return -1");
			return -1;
		}
	}

	/**
	 * Reads a block of bytes from this stream.
	 * 
	 * @param b
	 *            the destination buffer
	 * @param off
	 *            the offset to start at
	 * @param len
	 *            the maximum number of bytes to read.
	 * @return the number of bytes read or -1 if end of stream.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		Debug.Net("J [ConnectionBaseAdapter.BaseInputStream:read] enter, off = " + off +
				", len = " + len);
		ensureOpen();
		if (len == 0) {
			Debug.Net("J [ConnectionBaseAdapter.BaseInputStream:read] leave, return 0");
			return 0;
		}
		int readSize;

		// touches the buffer so that invalid indexes fail early
		int dummy = b[off] + b[(len - 1)] + b[(off + len - 1)];

		// When the connection handles marks itself, the local recording is bypassed entirely.
		if (parent.markSupported()) {
			readSize = parent.readBytes(b, off, len);
			Debug.Net("J [ConnectionBaseAdapter.BaseInputStream:read] leave, parent.readBytes(b, off, len) = " +
					readSize);
			return readSize;
		}

		if (isReadFromBuffer) {
			readSize = markSize - markPos;

			if (readSize > 0) {
				// For example, with markSize 10, markPos 6 and len 8, four bytes are replayed and
				// four more are requested from the connection.
				if (readSize > len) {
					readSize = len;
				}
				System.arraycopy(markBuf, markPos, b, off, readSize);
				markPos += readSize;

				int bufSize = 0;
				if (readSize < len) {

					bufSize = parent.readBytes(b, off + readSize, len - readSize);

					// End of stream after a partial replay still returns the replayed bytes rather
					// than -1.
					if (bufSize == -1) {
						bufSize = 0;
					} else if ((markSize + bufSize) > markBuf.length) {
						markBuf = null;
					} else {
						System.arraycopy(b, off + readSize, markBuf, markSize, bufSize);
						markSize += bufSize;
					}
					// Replay ends once the request needs more than the recorded bytes.
					isReadFromBuffer = false;
				}
				Debug.Net("J [ConnectionBaseAdapter.BaseInputStream:read] leave, copySize + readSize = " +
						readSize + bufSize);
				return readSize + bufSize;
			} else {
				// Nothing is left to replay, so the read falls through to the connection.
				isReadFromBuffer = false;
			}
		}

		readSize = parent.readBytes(b, off, len);

		// New bytes are recorded only while a mark is live. Overflowing the capacity given to
		// mark() drops the mark.
		if ((markBuf != null) && (readSize > 0)) {
			if ((markSize + readSize) > markBuf.length) {
				markBuf = null;
			} else {
				System.arraycopy(b, off, markBuf, markSize, readSize);
				markSize += readSize;
			}
		}

		Debug.Net("J [ConnectionBaseAdapter.BaseInputStream:read] leave, readSize = " +
				readSize);
		return readSize;
	}

	/**
	 * Closes this input stream and releases any system resources associated
	 * with the stream.
	 * 
	 * @exception IOException
	 *                if an I/O error occurs.
	 */
	public void close() throws IOException {
		Debug.Net("J [ConnectionBaseAdapter.BaseInputStream:close] enter.");
		if (parent != null) {
			parent.closeInputStream();
			parent = null;
		}
		markBuf = null;
		Debug.Net("J [ConnectionBaseAdapter.BaseInputStream:close] leave.");
	}

	/**
	 * Checks if the stream supports mark/reset.
	 * 
	 * @return always true.
	 */
	public boolean markSupported() {
		Debug.Net("J [ConnectionBaseAdapter.BaseInputStream:markSupported] enter/leave return true.");
		return true;
	}

	/**
	 * Marks the current position in this input stream. A subsequent call to the
	 * reset() method repositions this stream at the last marked position so
	 * that subsequent reads re-read the same bytes.
	 * 
	 * The method readlimit arguments tells this input stream to allow that many
	 * bytes to be read before the mark position gets invalidated.
	 * 
	 * @param readlimit
	 *            the maximum limit of bytes that can be read before the mark
	 *            position becomes invalid.
	 */
	public synchronized void mark(int readlimit) {
		Debug.Net("J [ConnectionBaseAdapter.BaseInputStream:mark] enter, readlimit = " +
				readlimit);
		int availSize;
		byte[] tmpBuf;

		// After close, mark is silently ignored.
		if (parent == null) {
			return;
		}

		if (parent.markSupported()) {
			parent.mark(readlimit);
		} else {
			tmpBuf = markBuf;
			// readlimit becomes the capacity of the new recording buffer.
			markBuf = new byte[readlimit];

			// During replay, all bytes not yet replayed are carried into the new mark, growing
			// the buffer if needed, so they are not lost.
			if (isReadFromBuffer) {
				availSize = markSize - markPos;
				if (readlimit < availSize) {
					markBuf = new byte[availSize];
				}
				System.arraycopy(tmpBuf, markPos, markBuf, 0, availSize);
				markSize = availSize;
			} else {
				markSize = 0;
			}
			markPos = 0;
		}
		Debug.Net("J [ConnectionBaseAdapter.BaseInputStream:mark] leave.");
	}

	/**
	 * Reposition this stream to the position at the time the mark method was
	 * last called on this input stream. The stream will be repositioned so that
	 * reads and skips on it will re-read those bytes.
	 * 
	 * @exception IOException
	 *                if this stream has not been marked or has been invalidated
	 *                (the marked bytes have exceeded the limit set by mark())
	 */
	public synchronized void reset() throws IOException {
		Debug.Net("J [ConnectionBaseAdapter.BaseInputStream:reset] enter.");
		ensureOpen();
		if (parent.markSupported()) {
			parent.reset();
		} else {
			// Fails if mark() was never called, the mark overflowed, or the stream was closed.
			if (markBuf == null) {
				throw new IOException("Invalid mark position");
			}
			markPos = 0;
			isReadFromBuffer = true;
		}
		Debug.Net("J [ConnectionBaseAdapter.BaseInputStream:reset] leave.");
	}

}
