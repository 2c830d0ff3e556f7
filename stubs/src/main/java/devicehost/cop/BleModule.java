// Stand-in: the BLE module behind the coprocessor: its text commands ($W;, $R;), beacon scanning and one connected peer.
package devicehost.cop;

import java.util.ArrayList;
import java.util.List;

/**
 * Commands end with CR; writes answer "$A", reads "$D;..." and unknown commands "$N". Unsolicited lines: "$E;n"
 * (1 connected, 2 disconnected, 4 data sent) and "$M;data" (data from the peer).
 */
public final class BleModule {

	private final Coprocessor m_cop;
	private final CopSerial m_serial;
	private final StringBuffer m_line = new StringBuffer();
	private boolean m_on;
	private boolean m_scanning;
	private boolean m_advertising;
	private String m_peer;
	private String m_name = "A11";
	private String m_whitelist = ";;";
	/** Minimum RSSI of reported beacons; 0 reports all. */
	private int m_rssiLimit;
	private final List<String[]> m_beacons = new ArrayList<String[]>();
	private final List<String[]> m_scanned = new ArrayList<String[]>();
	private final List<String> m_peerReceived = new ArrayList<String>();

	BleModule(Coprocessor cop, CopSerial serial) {
		m_cop = cop;
		m_serial = serial;
	}

	/** Group 7: control (on/off, settings) and status (mode, UART, events, status: 2 = software running). */
	synchronized byte[] control(int id, boolean request, byte[] data) {
		if (id == 0x0701) {
			m_on = (data[0] & 1) != 0;
			if (!m_on) {
				m_scanning = false;
				m_advertising = false;
				m_peer = null;
			}
			return new byte[0];
		}
		if (id == 0x0702) {
			return new byte[] { 0, CopSerial.BLE_PORT, 0, (byte) (m_on ? 2 : 0) };
		}
		return null;
	}

	void write(byte[] data, int off, int len) {
		List<String> lines = new ArrayList<String>();
		synchronized (this) {
			for (int i = off; i < off + len; i++) {
				char c = (char) (data[i] & 0xff);
				if (c == '\r') {
					lines.add(m_line.toString());
					m_line.setLength(0);
				} else {
					m_line.append(c);
				}
			}
		}
		for (String line : lines) {
			answer(execute(line));
		}
	}

	private synchronized String execute(String line) {
		if (!m_on) {
			return null;
		}
		String[] f = line.split(";", -1);
		String cmd = f.length > 1 ? f[0] + ";" + f[1] : line;
		if (cmd.equals("$R;SW_VERSION")) {
			return "$D;BLE 1.0.0";
		} else if (cmd.equals("$R;SCANNED")) {
			StringBuffer sb = new StringBuffer("$D;");
			for (String[] b : m_scanned) {
				sb.append(b[0]).append(',').append(b[1]).append(',').append(b[2]).append(';');
			}
			if (f.length > 2 && f[2].equals("R")) {
				m_scanned.clear();
			}
			return sb.toString();
		} else if (cmd.equals("$R;BLE_ADDR")) {
			return "$D;0012F3A11000";
		} else if (cmd.equals("$R;BLE_BONDED")) {
			return "$D;" + (m_peer != null ? "1," + m_peer + ",central" : "0,,");
		} else if (cmd.equals("$W;START_SCAN")) {
			m_scanning = true;
			scan();
		} else if (cmd.equals("$W;STOP_SCAN")) {
			m_scanning = false;
		} else if (cmd.equals("$W;SET_WHITELIST")) {
			m_whitelist = line.substring(cmd.length() + 1);
		} else if (cmd.equals("$W;RSSI_LIMIT")) {
			m_rssiLimit = Integer.parseInt(f[2]);
		} else if (cmd.equals("$W;START_ADV")) {
			m_advertising = true;
		} else if (cmd.equals("$W;STOP_ADV")) {
			m_advertising = false;
		} else if (cmd.equals("$W;SEND_DATA")) {
			if (m_peer == null) {
				return "$N";
			}
			m_peerReceived.add(line.substring(cmd.length() + 1));
		} else if (cmd.equals("$W;DISCONNECT")) {
			if (m_peer != null) {
				m_peer = null;
				unsolicited("$E;2");
			}
		} else if (cmd.equals("$W;BLE_NAME")) {
			m_name = f[2];
		} else if (!(cmd.equals("$W;DATA_ITEMS") || cmd.equals("$W;RADIO_ON") || cmd.equals("$W;RADIO_OFF")
				|| cmd.equals("$W;SIG_POWER") || cmd.equals("$W;SET_NOTIF") || cmd.equals("$W;BLE_CODE")
				|| cmd.equals("$W;DELETE_BOND") || cmd.equals("$W;DEV_RESTART"))) {
			return "$N";
		}
		return "$A";
	}

	private void answer(String line) {
		if (line != null) {
			m_serial.receive(CopSerial.BLE_PORT, (line + "\r").getBytes());
		}
	}

	private void unsolicited(String line) {
		answer(line);
	}

	/** Beacons in range that pass the RSSI limit and the address whitelist are reported by a scan. */
	private void scan() {
		String[] lists = (m_whitelist + ";;").split(";", -1);
		for (String[] b : m_beacons) {
			boolean listed = lists[1].length() == 0 || lists[1].indexOf(b[0]) >= 0;
			if ((m_rssiLimit == 0 || Integer.parseInt(b[1]) >= m_rssiLimit) && listed && !contains(b[0])) {
				m_scanned.add(b);
			}
		}
	}

	private boolean contains(String address) {
		for (String[] b : m_scanned) {
			if (b[0].equals(address)) {
				return true;
			}
		}
		return false;
	}

	/** A beacon comes into range: address (hex), RSSI (dBm), advertisement data (hex). */
	public synchronized void beacon(String address, int rssi, String advertisement) {
		m_beacons.add(new String[] { address, Integer.toString(rssi), advertisement });
		if (m_scanning) {
			scan();
		}
	}

	/** A peer connects while advertising; false when not advertising. */
	public synchronized boolean connect(String peer) {
		if (!m_on || !m_advertising || m_peer != null) {
			return false;
		}
		m_peer = peer;
		unsolicited("$E;1");
		return true;
	}

	/** The connected peer sends data. */
	public synchronized void peerSends(String data) {
		if (m_peer != null) {
			unsolicited("$M;" + data);
		}
	}

	public synchronized void peerDisconnects() {
		if (m_peer != null) {
			m_peer = null;
			unsolicited("$E;2");
		}
	}

	/** Data the host sent to the connected peer, oldest first. */
	public synchronized List<String> peerReceived() {
		return new ArrayList<String>(m_peerReceived);
	}

	public synchronized boolean isOn() {
		return m_on;
	}

	public synchronized boolean isScanning() {
		return m_scanning;
	}

	public synchronized String name() {
		return m_name;
	}
}
