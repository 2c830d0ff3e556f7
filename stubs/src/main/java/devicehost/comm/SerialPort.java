// Stand-in: the host's end of a serial port, a CommConnection whose lines lead to a SerialDevice.
package devicehost.comm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import javax.microedition.io.CommConnection;

final class SerialPort implements CommConnection {

	private final SerialDevice m_device;
	private final String m_name;
	private int m_baudRate;
	private byte[] m_buf = new byte[4096];
	private int m_head;
	private int m_count;
	private boolean m_closed;

	SerialPort(SerialDevice device, String name, int baudRate) {
		m_device = device;
		m_name = name;
		m_baudRate = baudRate;
	}

	synchronized void deliver(byte[] data) {
		if (m_closed) {
			return;
		}
		if (m_count + data.length > m_buf.length) {
			byte[] bigger = new byte[Math.max(m_buf.length * 2, m_count + data.length)];
			for (int i = 0; i < m_count; i++) {
				bigger[i] = m_buf[(m_head + i) % m_buf.length];
			}
			m_buf = bigger;
			m_head = 0;
		}
		for (int i = 0; i < data.length; i++) {
			m_buf[(m_head + m_count++) % m_buf.length] = data[i];
		}
		notifyAll();
	}

	synchronized boolean isClosed() {
		return m_closed;
	}

	private synchronized int available() throws IOException {
		if (m_closed) {
			throw new IOException("closed");
		}
		return m_count;
	}

	private synchronized int read(byte[] b, int off, int len) throws IOException {
		while (m_count == 0 && !m_closed) {
			try {
				wait();
			} catch (InterruptedException e) {
				throw new InterruptedIOException();
			}
		}
		if (m_count == 0) {
			return -1;
		}
		int n = Math.min(len, m_count);
		for (int i = 0; i < n; i++) {
			b[off + i] = m_buf[m_head];
			m_head = (m_head + 1) % m_buf.length;
		}
		m_count -= n;
		return n;
	}

	private void write(byte[] b, int off, int len) throws IOException {
		if (isClosed()) {
			throw new IOException("closed");
		}
		m_device.received(b, off, len);
	}

	public InputStream openInputStream() {
		return new InputStream() {
			public int read() throws IOException {
				byte[] one = new byte[1];
				return SerialPort.this.read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
			}

			public int read(byte[] b, int off, int len) throws IOException {
				return len == 0 ? 0 : SerialPort.this.read(b, off, len);
			}

			public int available() throws IOException {
				return SerialPort.this.available();
			}

			public void close() throws IOException {
				SerialPort.this.close();
			}
		};
	}

	public DataInputStream openDataInputStream() {
		return new DataInputStream(openInputStream());
	}

	public OutputStream openOutputStream() {
		return new OutputStream() {
			public void write(int b) throws IOException {
				SerialPort.this.write(new byte[] { (byte) b }, 0, 1);
			}

			public void write(byte[] b, int off, int len) throws IOException {
				SerialPort.this.write(b, off, len);
			}

			public void close() throws IOException {
				SerialPort.this.close();
			}
		};
	}

	public DataOutputStream openDataOutputStream() {
		return new DataOutputStream(openOutputStream());
	}

	public int getBaudRate() {
		return m_baudRate;
	}

	public int setBaudRate(int baudrate) {
		int old = m_baudRate;
		m_baudRate = baudrate;
		return old;
	}

	/**
	 * Closing the port or either of its streams ends it at once, even with other streams open;
	 * Java ME keeps a connection open until it and all its streams are closed.
	 */
	public void close() {
		synchronized (this) {
			m_closed = true;
			notifyAll();
		}
		m_device.closed(this);
	}

	public String toString() {
		return "comm:" + m_name;
	}
}
