// Stand-in: the coprocessor's serial ports (COM2.. of the module) and the BLE module behind port 8 (COM10).
package devicehost.cop;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * Serial commands of group 2: configuration (per port), write and read. Bytes written to port 8 go to the BLE
 * module; bytes for the host wait in the port's receive buffer and are announced with the port's event bit.
 */
public final class CopSerial {

	static final int BLE_PORT = 8;
	private static final int MAX_READ = 256;
	/** Event bits announcing received data, per port. */
	private static final long[] EVENTS = { Coprocessor.EVENT_USART0, 16L, 8192L, 2147483648L, 536870912L };

	private final Coprocessor m_cop;
	private final Map<Integer, byte[]> m_configs = new TreeMap<Integer, byte[]>();
	private final Map<Integer, ByteArrayOutputStream> m_received = new TreeMap<Integer, ByteArrayOutputStream>();
	private final Map<Integer, ByteArrayOutputStream> m_written = new TreeMap<Integer, ByteArrayOutputStream>();
	final BleModule ble;

	CopSerial(Coprocessor cop) {
		m_cop = cop;
		ble = new BleModule(cop, this);
	}

	byte[] command(int id, boolean request, byte[] data) {
		Integer port = Integer.valueOf(data[0] & 0xff);
		switch (id) {
		case 0x0201: // configuration
			synchronized (this) {
				if (!request) {
					m_configs.put(port, data);
				}
				byte[] cfg = m_configs.get(port);
				return cfg != null ? cfg : new byte[] { data[0], 0, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0 };
			}
		case 0x0202: // write: port, info, data
			if (port.intValue() == BLE_PORT) {
				ble.write(data, 2, data.length - 2);
			} else {
				synchronized (this) {
					buffer(m_written, port).write(data, 2, data.length - 2);
				}
			}
			return new byte[0];
		case 0x0203: // read: port, more-to-read flag, data
			synchronized (this) {
				ByteArrayOutputStream in = buffer(m_received, port);
				byte[] all = in.toByteArray();
				int n = Math.min(all.length, MAX_READ);
				in.reset();
				in.write(all, n, all.length - n);
				byte[] r = new byte[2 + n];
				r[0] = data[0];
				r[1] = (byte) (all.length > n ? 1 : 0);
				System.arraycopy(all, 0, r, 2, n);
				return r;
			}
		default:
			return null;
		}
	}

	private static ByteArrayOutputStream buffer(Map<Integer, ByteArrayOutputStream> map, Integer port) {
		ByteArrayOutputStream b = map.get(port);
		if (b == null) {
			b = new ByteArrayOutputStream();
			map.put(port, b);
		}
		return b;
	}

	/** Bytes arriving on a port from the device connected to it; announced to the host. */
	public void receive(int port, byte[] data) {
		synchronized (this) {
			buffer(m_received, Integer.valueOf(port)).write(data, 0, data.length);
		}
		m_cop.raise(port == BLE_PORT ? Coprocessor.EVENT_BLE_DATA : port < EVENTS.length ? EVENTS[port] : 0);
	}

	/** Bytes the host has written to a port (not the BLE port), taken out. */
	public synchronized byte[] takeWritten(int port) {
		ByteArrayOutputStream b = buffer(m_written, Integer.valueOf(port));
		byte[] all = b.toByteArray();
		b.reset();
		return all;
	}

	/** Configuration of a port as last written (port, mode, parity, bits, baud rate (4), stop bits, ...). */
	public synchronized byte[] config(int port) {
		return m_configs.get(Integer.valueOf(port));
	}
}
