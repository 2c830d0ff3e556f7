// Stand-in: a device on one of the module's serial ports (comm:COMn), fed with what the host writes.
package devicehost.comm;

import devicehost.cop.Coprocessor;
import devicehost.wlan.WlanModule;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.io.CommConnection;
import javax.microedition.io.ConnectionNotFoundException;

/**
 * A device attached to a serial port. It keeps its state across openings of the port; while the port is open
 * it receives the bytes the host writes and answers through {@link #send(byte[])}.
 */
public abstract class SerialDevice {

	private static final Map<Integer, SerialDevice> DEVICES = new HashMap<Integer, SerialDevice>();

	static {
		attach(0, new WlanModule());
		attach(1, new Coprocessor());
	}

	private SerialPort m_port;

	/** Attaches a device to port COMn, replacing the one there. */
	public static synchronized void attach(int port, SerialDevice device) {
		DEVICES.put(Integer.valueOf(port), device);
	}

	/** The device on port COMn, or null. */
	public static synchronized SerialDevice get(int port) {
		return DEVICES.get(Integer.valueOf(port));
	}

	/** Opens "comm:COMn;baudrate=...;..." on the device attached to COMn. */
	public static CommConnection connect(String name) throws IOException {
		String spec = name.startsWith("comm:") ? name.substring(5) : name;
		int semi = spec.indexOf(';');
		String portName = semi < 0 ? spec : spec.substring(0, semi);
		if (!portName.toUpperCase().startsWith("COM")) {
			throw new ConnectionNotFoundException(name);
		}
		SerialDevice device = get(Integer.parseInt(portName.substring(3)));
		if (device == null) {
			throw new ConnectionNotFoundException("no device on " + portName);
		}
		return device.open(portName, baudRate(spec));
	}

	private static int baudRate(String spec) {
		int at = spec.indexOf("baudrate=");
		if (at < 0) {
			return 115200;
		}
		int end = spec.indexOf(';', at);
		return Integer.parseInt(spec.substring(at + 9, end < 0 ? spec.length() : end));
	}

	synchronized CommConnection open(String portName, int baudRate) throws IOException {
		if (m_port != null && !m_port.isClosed()) {
			throw new IOException(portName + " in use");
		}
		m_port = new SerialPort(this, portName, baudRate);
		opened();
		return m_port;
	}

	synchronized void closed(SerialPort port) {
		if (m_port == port) {
			m_port = null;
		}
	}

	/** Puts bytes on the line to the host; dropped while the port is closed. */
	protected void send(byte[] data) {
		SerialPort port;
		synchronized (this) {
			port = m_port;
		}
		if (port != null) {
			port.deliver(data);
		}
	}

	/** Whether the host has the port open. */
	public synchronized boolean isOpen() {
		return m_port != null;
	}

	/** Called when the host opens the port. */
	protected void opened() {
	}

	/** Bytes the host wrote. */
	protected abstract void received(byte[] data, int off, int len);
}
