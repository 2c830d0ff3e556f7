// Stand-in: the WLAN module on comm:COM0, a serial-to-WiFi AT interpreter with access points, a limited AP and its web server.
package devicehost.wlan;

import devicehost.comm.SerialDevice;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Commands are lines ending with CR, answered with their result lines and OK or ERROR. Web server requests go to
 * the host as escape blocks: ESC K cid length method URI, ESC G cid 0000 length header (an empty one ends a GET),
 * ESC H cid length data (an empty one ends a POST). The host answers with AT+HTTPSEND=cid,type,timeout,URI,length,
 * 1,headers followed by ESC G cid 9992 length header blocks and ESC H cid data.
 */
public class WlanModule extends SerialDevice {

	private static final String MAC = "00:1d:c9:a1:10:00";

	/** Access points in range: SSID -> {BSSID, channel, RSSI, passphrase}. */
	private final Map<String, String[]> m_accessPoints = new LinkedHashMap<String, String[]>();
	private final Map<String, String> m_settings = new LinkedHashMap<String, String>();
	private final List<String> m_stations = new ArrayList<String>();
	private final List<String> m_uris = new ArrayList<String>();
	private final Map<Character, Exchange> m_exchanges = new LinkedHashMap<Character, Exchange>();
	private final StringBuffer m_line = new StringBuffer();
	private int m_mode;
	private String m_ssid;
	private String m_passphrase;
	private boolean m_webServer;
	private char m_nextCid = '1';

	private byte[] m_data;
	private Exchange m_sending;
	private int m_headersLeft;
	private int m_length;

	/** The stand-in on comm:COM0. */
	public static WlanModule get() {
		return (WlanModule) SerialDevice.get(0);
	}

	protected void received(byte[] data, int off, int len) {
		List<String> answers = new ArrayList<String>();
		synchronized (this) {
			for (int i = off; i < off + len; i++) {
				if (m_sending != null) {
					collect(data[i], answers);
				} else if (data[i] == '\r' || data[i] == '\n') {
					if (m_line.length() > 0) {
						answers.add(execute(m_line.toString()));
						m_line.setLength(0);
					}
				} else {
					m_line.append((char) (data[i] & 0xff));
				}
			}
		}
		for (String a : answers) {
			send(a.getBytes());
		}
	}

	private static String ok(String lines) {
		return "\r\n" + lines + "\r\nOK\r\n";
	}

	private static final String OK = "\r\nOK\r\n";
	private static final String ERROR = "\r\nERROR\r\n";

	private String execute(String line) {
		String cmd = line.toUpperCase();
		int eq = line.indexOf('=');
		String arg = eq < 0 ? "" : line.substring(eq + 1);
		String name = eq < 0 ? cmd : cmd.substring(0, eq);
		if (name.equals("ATE0") || name.equals("AT&R1") || name.equals("AT+BDATA") || name.equals("AT+XMLPARSE")
				|| name.equals("AT+PSDPSLEEP") || name.equals("AT+WLCALERASE") || name.equals("AT+WAUTH")
				|| name.equals("AT+WSEC") || name.equals("AT+DNSSET") || name.equals("AT+NATENABLE")
				|| name.equals("AT+NCLOSE") || name.equals("AT+WWEP1")) {
			m_settings.put(name, arg);
			return OK;
		} else if (name.equals("AT+VER")) {
			return ok("S2W APP VERSION=2.5.1\r\nS2W GEPS VERSION=2.5.1\r\nS2W WLAN VERSION=2.5.1");
		} else if (name.equals("AT+NMAC")) {
			return ok(MAC);
		} else if (name.equals("AT+WS")) {
			StringBuffer sb = new StringBuffer("       BSSID              SSID                     Channel  Type  RSSI Security");
			for (Map.Entry<String, String[]> ap : m_accessPoints.entrySet()) {
				String[] v = ap.getValue();
				sb.append("\r\n ").append(v[0]).append(", ").append(ap.getKey()).append(", ").append(v[1])
						.append(", INFRA , ").append(v[2]).append(" , ").append(v[3].length() > 0 ? "WPA2-PERSONAL" : "NONE");
			}
			return ok(sb.append("\r\nNo.Of AP Found:").append(m_accessPoints.size()).toString());
		} else if (name.equals("AT+WWPA")) {
			m_passphrase = arg;
			return OK;
		} else if (name.equals("AT+WM")) {
			m_mode = Integer.parseInt(arg.trim());
			return OK;
		} else if (name.equals("AT+NSET")) {
			m_settings.put(name, arg);
			return OK;
		} else if (name.equals("AT+WA")) {
			return associate(arg);
		} else if (name.equals("AT+WD")) {
			m_ssid = null;
			m_stations.clear();
			return OK;
		} else if (name.equals("AT+NSTAT")) {
			String[] ap = m_ssid == null ? null : m_accessPoints.get(m_ssid);
			return ok("MAC=" + MAC + "\r\nWSTATE=" + (m_ssid == null ? "NOT CONNECTED" : "CONNECTED") + "     MODE="
					+ (m_mode == 2 ? "LIMITED AP" : "INFRA") + "\r\nRSSI=" + (ap == null ? "0" : ap[2]));
		} else if (name.equals("AT+WRSSI")) {
			String[] ap = m_ssid == null ? null : m_accessPoints.get(m_ssid);
			return ap == null ? ERROR : ok(ap[2]);
		} else if (name.equals("AT+DHCPSRVR")) {
			m_settings.put(name, arg);
			return OK;
		} else if (name.equals("AT+APCLIENTINFO")) {
			StringBuffer sb = new StringBuffer("No.Of Stations Connected=" + m_stations.size() + "\r\nNo  MacAddr            IP");
			for (int i = 0; i < m_stations.size(); i++) {
				sb.append("\r\n").append(i + 1).append("   ").append(m_stations.get(i)).append("  192.168.8.")
						.append(i + 2);
			}
			return ok(sb.toString());
		} else if (name.equals("AT+WEBSERVER")) {
			m_webServer = arg.startsWith("1");
			if (!m_webServer) {
				m_uris.clear();
			}
			return OK;
		} else if (name.equals("AT+URIRECV")) {
			m_uris.add(arg.substring(0, arg.indexOf(',')));
			return OK;
		} else if (name.equals("AT+HTTPSEND")) {
			return httpSend(arg.split(","));
		}
		return ERROR;
	}

	/** Client mode: joins an access point in range; limited AP mode (ssid,mac,channel): starts the AP. */
	private String associate(String arg) {
		String ssid = arg.indexOf(',') < 0 ? arg : arg.substring(0, arg.indexOf(','));
		if (m_mode == 2) {
			m_ssid = ssid;
			m_accessPoints.remove(ssid);
			return OK;
		}
		String[] ap = m_accessPoints.get(ssid);
		if (ap == null || !(ap[3].length() == 0 || ap[3].equals(m_passphrase))) {
			return ERROR;
		}
		m_ssid = ssid;
		return ok("    IP              SubNet         Gateway   \r\n 192.168.1.99: 255.255.255.0: 192.168.1.1");
	}

	private String httpSend(String[] a) {
		Exchange x = m_exchanges.get(Character.valueOf(a[0].charAt(0)));
		if (x == null || a.length < 7) {
			return ERROR;
		}
		m_sending = x;
		m_length = Integer.parseInt(a[4].trim());
		m_headersLeft = Integer.parseInt(a[6].trim());
		m_data = new byte[0];
		return OK;
	}

	/** Takes the header and data blocks that follow AT+HTTPSEND. */
	private void collect(byte b, List<String> answers) {
		byte[] d = new byte[m_data.length + 1];
		System.arraycopy(m_data, 0, d, 0, m_data.length);
		d[m_data.length] = b;
		m_data = d;
		if (d.length == 1 && b == '\r') {
			m_data = new byte[0]; // end of the AT line
		} else if (m_headersLeft > 0 && d.length >= 11 && d[1] == 'G') {
			int len = Integer.parseInt(new String(d, 7, 4));
			if (d.length == 11 + len) {
				m_sending.responseHeaders.add(new String(d, 11, len));
				m_headersLeft--;
				m_data = new byte[0];
			}
		} else if (m_headersLeft == 0 && d.length == 3 + m_length && d[1] == 'H') {
			Exchange x = m_sending;
			x.responseBody = new String(d, 3, m_length);
			m_sending = null;
			m_exchanges.remove(Character.valueOf(x.cid));
			synchronized (x) {
				x.done = true;
				x.notifyAll();
			}
			answers.add(OK);
		}
	}

	// ---- the radio side

	/** Puts an access point in range; an empty passphrase means an open network. */
	public synchronized void addAccessPoint(String ssid, String passphrase, int rssi) {
		int n = m_accessPoints.size() + 1;
		m_accessPoints.put(ssid, new String[] { "00:11:22:33:44:0" + n, "0" + (n % 10), Integer.toString(rssi), passphrase });
	}

	/** SSID of the access point joined in client mode, or of the limited AP; null when neither. */
	public synchronized String ssid() {
		return m_ssid;
	}

	/** 0 idle, 1 client, 2 limited AP as last set with AT+WM. */
	public synchronized int mode() {
		return m_mode;
	}

	/** A station joins the limited AP; false when no AP is up. */
	public synchronized boolean join(String mac) {
		if (m_mode != 2 || m_ssid == null) {
			return false;
		}
		m_stations.add(mac);
		return true;
	}

	/**
	 * An HTTP request reaches the module's web server (from a station of the limited AP or from the network in
	 * client mode). Returns the response lines the host sent back, the status header first and the body last, or
	 * null when no registered URI takes it or the host does not answer in time.
	 */
	public String[] request(String method, String uri, String[] headers, String body, long timeout)
			throws InterruptedException {
		Exchange x;
		synchronized (this) {
			if (!m_webServer || m_ssid == null || !registered(uri)) {
				return null;
			}
			x = new Exchange(m_nextCid);
			m_nextCid = m_nextCid == '9' ? '1' : (char) (m_nextCid + 1);
			m_exchanges.put(Character.valueOf(x.cid), x);
		}
		boolean post = method.equals("POST");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		block(out, 'K', x.cid, null, (post ? "3" : "1") + uri);
		for (int i = 0; i < headers.length; i++) {
			block(out, 'G', x.cid, "0000", headers[i]);
		}
		if (post) {
			block(out, 'H', x.cid, null, body);
			block(out, 'H', x.cid, null, "");
		} else {
			block(out, 'G', x.cid, "0000", "");
		}
		send(out.toByteArray());
		synchronized (x) {
			long end = System.currentTimeMillis() + timeout;
			while (!x.done && System.currentTimeMillis() < end) {
				x.wait(Math.max(1, end - System.currentTimeMillis()));
			}
		}
		if (!x.done) {
			return null;
		}
		List<String> r = new ArrayList<String>();
		for (String h : x.responseHeaders) {
			if (h.startsWith("Status:")) {
				r.add(0, h);
			} else {
				r.add(h);
			}
		}
		r.add(x.responseBody);
		return r.toArray(new String[r.size()]);
	}

	private boolean registered(String uri) {
		for (String u : m_uris) {
			if (uri.startsWith(u)) {
				return true;
			}
		}
		return false;
	}

	private static void block(ByteArrayOutputStream out, char kind, char cid, String prefix, String text) {
		out.write(27);
		out.write(kind);
		out.write(cid);
		if (prefix != null) {
			out.write(prefix.getBytes(), 0, 4);
		}
		String len = Integer.toString(10000 + text.length()).substring(1);
		out.write(len.getBytes(), 0, 4);
		byte[] b = text.getBytes();
		out.write(b, 0, b.length);
	}

	private static final class Exchange {
		final char cid;
		final List<String> responseHeaders = new ArrayList<String>();
		String responseBody;
		boolean done;

		Exchange(char cid) {
			this.cid = cid;
		}
	}
}
