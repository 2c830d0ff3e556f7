package com.sun.midp.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A BufferedOutputStream
 */
public class BufferedOutputStream extends FilterOutputStream {

	/**
	 * The internal buffer where data is stored. When the size is equal
	 * to count than the buffer is flushed. The data is stored in cells
	 * 0 to (count-1).
	 */
	protected byte buf[];
	/**
	 * Buffer size used when the caller gives none.
	 */
	private static int defaultBufferSize = 4096;

	/**
	 * The number of valid bytes in the buffer. This value is always in
	 * the range 0 through buf.length; elements buf[0] through buf[count-1]
	 * contain valid byte data.
	 */
	protected int count;

	/**
	 * The total size of the buffer.
	 */
	protected int size;

	/**
	 * Checks to make sure that the stream has not been closed
	 */
	private void ensureOpen() throws IOException {
		if (out == null) {
			throw new IOException("Stream closed");
		}
	}

	/**
	 * Creates a new buffered output stream to write data to the
	 * specified underlying output stream.
	 *
	 * @param   out   the underlying output stream.
	 */
	public BufferedOutputStream(OutputStream out) {
		this(out, defaultBufferSize);
	}

	/**
	 * Creates a new buffered output stream to write data to the
	 * specified underlying output stream with the specified buffer
	 * size.
	 *
	 * @param   out    the underlying output stream.
	 * @param   size   the buffer size.
	 * @throws IllegalArgumentException  if buffer size <= 0.
	 */
	public BufferedOutputStream(OutputStream out, int size) {
		super(out);
		// A zero or negative size would leave no room for even one byte.
		if (size <= 0) {
			throw new IllegalArgumentException("Buffer size <= 0");
		}
		buf = new byte[size];
		this.size = size;
	}

	/**
	 * Writes the specified byte to this buffered output stream.
	 *
	 * @param      b   the byte to be written.
	 * @exception  IOException  if an I/O error occurs.
	 */
	public void write(int b) throws IOException {
		ensureOpen();
		buf[count++] = (byte)b;
		// Flushing as soon as the buffer is full keeps count below size between calls.
		if (count == size) flush();
	}

	/**
	 * Writes all bytes from the specified byte array to this buffered
	 * output stream.
	 *
	 * @param      b     the data.
	 * @exception  IOException  if an I/O error occurs.
	 */
	public void write(byte b[]) throws IOException {
		write(b, 0, b.length);
	}

	/**
	 * Writes <code>len</code> bytes from the specified byte array
	 * starting at offset <code>off</code> to this buffered output stream.
	 *
	 * <p> This method stores bytes from the given array into this
	 * stream's buffer, flushing the buffer to the underlying output stream
	 * each time it is full.
	 *
	 * @param      b      the data.
	 * @param      off    the start offset in the data.
	 * @param      len    the number of bytes to write.
	 * @exception  IOException  if an I/O error occurs.
	 */
	public void write(byte b[], int off, int len) throws IOException {
		ensureOpen();
		int written = 0;
		// While the rest does not fit, fill the free space and flush. For example, with size 4096,
		// count 4000 and len 5000, it copies 96 and flushes, copies 4096 and flushes, then buffers
		// the last 808.
		while (len - written > size - count) {
			System.arraycopy(b, off + written, buf, count, size - count);
			written += size - count;
			count = size;
			flush();
		}
		System.arraycopy(b, off + written, buf, count, len - written);
		count += len - written;
		// A buffer filled exactly is flushed at once to keep count below size.
		if (count == size) flush();
	}

	/**
	 * Flushes this buffered output stream. This forces any buffered
	 * output bytes to be written out to the underlying output stream.
	 *
	 * @exception  IOException  if an I/O error occurs.
	 */
	 public void flush() throws IOException
	 {
		ensureOpen();
		// Every flush, including one triggered by a full buffer, also flushes the underlying
		// stream.
		out.write(buf, 0, count);
		count = 0;
		out.flush();
	 }

	 public void close() throws IOException {
		// Closing twice is a no-op.
		if (out == null) return;
		// Buffered bytes must reach the underlying stream before it is closed.
		flush();
		out.close();
		// With out set to null, ensureOpen rejects every later write or flush.
		out = null;
		buf = null;
		count = 0;
	}

}
