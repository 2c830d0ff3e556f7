// Stand-in: the coprocessor's CAN buses and the CIF, FMS and SAE protocols that collect their frames.
package devicehost.cop;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * CAN commands of group 3. A frame put on a bus is collected by each protocol active on that port and handed out,
 * once, by the next data read of that protocol in the protocol's record layout.
 */
public final class CopCan {

	public static final int CIF = 1;
	public static final int FMS = 2;
	public static final int SAE = 3;

	private final Map<Integer, byte[]> m_buses = new TreeMap<Integer, byte[]>();
	private final Map<Integer, byte[]> m_protocols = new TreeMap<Integer, byte[]>();
	private final Map<Integer, byte[]> m_registrations = new TreeMap<Integer, byte[]>();
	private final Map<Integer, List<byte[]>> m_received = new TreeMap<Integer, List<byte[]>>();
	private final Map<Integer, Integer> m_counts = new TreeMap<Integer, Integer>();
	private final List<byte[]> m_sent = new ArrayList<byte[]>();

	CopCan(Coprocessor cop) {
	}

	synchronized byte[] command(int id, boolean request, byte[] data) {
		switch (id) {
		case 0x0301: // bus configuration, per port
			return stored(m_buses, Integer.valueOf(data[0]), request ? null : data, new byte[] { data[0], 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		case 0x0302: // protocol configuration, per port and protocol
			return stored(m_protocols, key(data), request ? null : data, new byte[] { data[0], data[1], 0, 0 });
		case 0x0303: // protocol registration
			return stored(m_registrations, key(data), request ? null : data, new byte[] { data[0], data[1], 0, 0 });
		case 0x0304: // protocol status records: of one protocol, of one port or of all
			return statuses(data);
		case 0x0305: // data write: port, protocol, settings, data
			m_sent.add(data);
			return new byte[0];
		case 0x0306: // data read
			return records(data[0], data[1] & 0xff);
		case 0x0307: // protocol information: version, available, filters in use, info
			return new byte[] { data[0], data[1], 1, (byte) (data[1] >= CIF && data[1] <= SAE ? 1 : 0), 0, 0 };
		default:
			return null;
		}
	}

	private static Integer key(byte[] data) {
		return Integer.valueOf(((data[0] & 0xff) << 8) | (data[1] & 0xff));
	}

	private static byte[] stored(Map<Integer, byte[]> map, Integer key, byte[] write, byte[] empty) {
		if (write != null) {
			map.put(key, write);
		}
		byte[] value = map.get(key);
		return value != null ? value : empty;
	}

	private boolean busActive(int port) {
		byte[] bus = m_buses.get(Integer.valueOf(port));
		return bus != null && (bus[1] & 1) != 0;
	}

	private boolean protocolActive(int port, int protocol) {
		byte[] cfg = m_protocols.get(Integer.valueOf((port << 8) | protocol));
		return cfg != null && cfg.length > 5 && (cfg[5] & 1) != 0;
	}

	private int busStatus(int port, int protocol) {
		return (busActive(port) ? 1 : 0) | (protocolActive(port, protocol) ? 2 : 0);
	}

	private byte[] statuses(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<byte[]> records = new ArrayList<byte[]>();
		for (Integer key : m_protocols.keySet()) {
			int port = key.intValue() >> 8;
			int protocol = key.intValue() & 0xff;
			if ((data.length > 0 && data[0] != port) || (data.length > 1 && (data[1] & 0xff) != protocol)) {
				continue;
			}
			List<byte[]> queue = m_received.get(key);
			int length = 0;
			for (int i = 0; queue != null && i < queue.size(); i++) {
				length += queue.get(i).length;
			}
			Integer count = m_counts.get(key);
			records.add(new byte[] { (byte) port, (byte) protocol, (byte) busStatus(port, protocol), 0,
					(byte) (length >> 8), (byte) length, (byte) (count == null ? 0 : count.intValue()), 0 });
		}
		out.write(records.size());
		for (byte[] r : records) {
			out.write(r, 0, r.length);
		}
		return out.toByteArray();
	}

	private byte[] records(int port, int protocol) {
		Integer key = Integer.valueOf((port << 8) | protocol);
		List<byte[]> queue = m_received.remove(key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(port);
		out.write(protocol);
		out.write(busStatus(port, protocol));
		out.write(queue == null ? 0 : queue.size());
		out.write(protocol == SAE ? 7 : 6);
		for (int i = 0; queue != null && i < queue.size(); i++) {
			byte[] r = queue.get(i);
			out.write(r, 0, r.length);
		}
		return out.toByteArray();
	}

	/** A frame arrives on CAN bus port (1 or 2): each active protocol on the port collects it. */
	public synchronized void receive(int port, boolean extended, int id, byte[] data) {
		if (!busActive(port)) {
			return;
		}
		for (int protocol = CIF; protocol <= SAE; protocol++) {
			if (!protocolActive(port, protocol)) {
				continue;
			}
			ByteArrayOutputStream r = new ByteArrayOutputStream();
			if (protocol == FMS) {
				r.write(0x81); // status and data updated
			}
			byte[] idBytes = new byte[4];
			Coprocessor.put32(idBytes, 0, id);
			r.write(idBytes, 0, 4);
			if (protocol != FMS) {
				r.write(extended ? 0x02 : 0);
			}
			if (protocol == SAE) {
				r.write(data.length >> 8);
			}
			r.write(data.length);
			r.write(data.length >> 8);
			r.write(data.length);
			r.write(data, 0, data.length);
			Integer key = Integer.valueOf((port << 8) | protocol);
			List<byte[]> queue = m_received.get(key);
			if (queue == null) {
				queue = new ArrayList<byte[]>();
				m_received.put(key, queue);
			}
			queue.add(r.toByteArray());
			Integer count = m_counts.get(key);
			m_counts.put(key, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
		}
	}

	/** Data written with command 0x0305 (port, protocol, settings, data), oldest first. */
	public synchronized List<byte[]> sent() {
		return new ArrayList<byte[]>(m_sent);
	}

	/** Whether the bus on port is configured active. */
	public synchronized boolean isActive(int port) {
		return busActive(port);
	}
}
