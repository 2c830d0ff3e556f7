package org.apache.commons;

import java.io.IOException;
import java.io.InputStream;

public class BufferedInputStream extends InputStream
{

	protected byte[] buf;
	protected int count;
	protected int marklimit;
	protected int markpos;
	protected int pos;
	private InputStream m_in;
	private boolean closed;

	public BufferedInputStream(InputStream inputstream)
	{
		markpos = -1;
		closed = false;
		m_in = inputstream;
		buf = new byte[8192];
	}

	public BufferedInputStream( InputStream inputstream, int size )
	{
		markpos = -1;
		closed = false;
		m_in = inputstream;
		if (size <= 0)
			throw new IllegalArgumentException("invalid size");
		buf = new byte[size];
	}

	/**
	 * Includes bytes still buffered as well as those the source reports.
	 */
	public synchronized int available() throws IOException
	{
		if (buf == null)
			throw new IOException("Stream closed");
		else
			return (count - pos) + m_in.available();
	}

	public synchronized void close() throws IOException
	{
		if (null != m_in)
		{
			m_in.close();
			m_in = null;
		}
		buf = null;
		closed = true;
	}

	/**
	 * With no usable mark, the buffer is refilled from the start and pos reset only if the read
	 * returned bytes; on 0 or -1, pos and count are left as they were.
	 */
	private int fillbuf() throws IOException
	{
		int pass1bytesread = 0;
		if (markpos == -1 || pos - markpos >= marklimit)
		{
			pass1bytesread = m_in.read(buf);
			if (pass1bytesread > 0)
			{
				markpos = -1;
				pos = 0;
				count = pass1bytesread != -1 ? pass1bytesread : 0;
			}
			return pass1bytesread;
		}
		// The mark sits at index 0 but the buffer is smaller than marklimit, so the buffer grows
		// to keep marked bytes, for example 8192 to 16384, capped at marklimit.
		if (markpos == 0 && marklimit > buf.length)
		{
			int i = buf.length * 2;
			if (i > marklimit)
				i = marklimit;
			byte abyte1[] = new byte[i];
			System.arraycopy(buf, 0, abyte1, 0, buf.length);
			buf = abyte1;
		} else
		if (markpos > 0)
			System.arraycopy(buf, markpos, buf, 0, buf.length - markpos);
		// After the shift the mark is at index 0, so pos becomes relative to it.
		pos -= markpos;
		markpos = 0;
		count = 0;
		pass1bytesread = m_in.read(buf, pos, buf.length - pos);
		// count keeps the retained bytes even when the read returns -1 or 0.
		count = pass1bytesread > 0 ? pos + pass1bytesread : pos;
		return pass1bytesread;
	}

	public synchronized void mark(int i)
	{
		marklimit = i;
		markpos = pos;
	}

	public boolean markSupported()
	{
		return true;
	}

	public synchronized int read() throws IOException
	{
		if (m_in == null)
			throw new IOException("Stream closed");
		if (pos >= count && fillbuf() == -1)
			return -1;
		// fillbuf can return 0 without adding bytes, so availability is checked again.
		return count - pos <= 0 ? -1 : buf[pos++] & 0xff;
	}

	public synchronized int read(byte abyte0[], int off, int len) throws IOException
	{
		int bytesCopied = 0;
		int size = 0;
		if (closed)
			throw new IOException("Stream closed");
		// Bounds are checked before the zero-length shortcut, so bad arguments always throw.
		if (off > abyte0.length - len || off < 0 || len < 0)
			throw new IndexOutOfBoundsException();
		if (len == 0)
			return 0;
		if (null == buf)
			throw new IOException("Stream closed");
		if (pos < count)
		{
			// start reading from immediate buffer, if load size not reached
			int bytestocopy = count - pos >= len ? len : count - pos;
			// size is used for deducting the left-over bytes to be read off input stream
			size = len - bytestocopy;
			System.arraycopy(buf, pos, abyte0, off, bytestocopy);
			// buffer position pointer has been increased according to the number of bytes
			// read from buffer
			pos += bytestocopy;
			bytesCopied += bytestocopy;
			// if we were able to fill it all with bytes from the buffer, then we'll finish
			if (bytesCopied == len || m_in.available() == 0)
				return bytesCopied;
			// increase the offset with the number of bytes we've read from buffer to be able
			// to set the target array index properly
			off += bytestocopy;
		}
		else
		{
			// offset is not increased in this condition, because buffer-position is larger
			// than the number of bytes in the buffer, which means, we haven't copied any bytes
			// from it, therefore the offset shouldn't be changed. 
			size = len;
		}
		while (true)
		{
			int bytestocopy = 0;
			// A read at least a buffer long with no mark goes straight into the caller's array.
			if (markpos == -1 && size >= buf.length)
			{
				// Large unmarked reads bypass the buffer
				bytestocopy = m_in.read(abyte0, off, size);
				if (bytestocopy == -1)
					return size == len ? -1 : len - size;
			}
			else
			{
				if (fillbuf() == -1)
					return size == len ? -1 : len - size;
				if (count - pos >= size)
					bytestocopy = size;
				else
					bytestocopy = count - pos;
				System.arraycopy(buf, pos, abyte0, off, bytestocopy);
				pos += bytestocopy;
			}
			size -= bytestocopy;
			if (size == 0)
				return len;
			// Stops with a partial count once the source reports nothing available, instead of
			// reading again.
			if (m_in.available() == 0)
					return len - size;
			off += bytestocopy;
		}
	}

	public synchronized void reset() throws IOException
	{
		if (closed)
			throw new IOException("Stream closed");
		if (-1 == markpos)
			throw new IOException("Mark invalidated");
		else
			pos = markpos;
	}

	public synchronized long skip(long n) throws IOException
	{
		if (null == m_in)
			throw new IOException("Stream closed");
		if (n < 1L)
			return 0L;
		if (count - pos >= n)
		{
			// The cast cannot overflow here because n is at most count - pos.
			pos = (int)((long)pos + n);
			return n;
		}
		long sk = count - pos;
		pos = count;
		if (markpos == -1)
		{
			return sk + m_in.skip(n - sk);
		}
		// A skip within marklimit goes through the buffer so the mark survives.
		if (n <= (long)marklimit)
		{
			if (fillbuf() == -1)
				return sk;
			if (count - pos >= n - sk)
			{
				pos = (int)((long)pos + (n - sk));
				return n;
			} else
			{
				sk += count - pos;
				pos = count;
				return sk;
			}
		}
		// A skip past marklimit drops the mark, and later reset calls fail.
		markpos = -1;
		return sk + m_in.skip(n - sk);
	}
}
