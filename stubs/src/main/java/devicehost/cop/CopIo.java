// Stand-in: the coprocessor's inputs, outputs, AD channels, pulse counters and LEDs.
package devicehost.cop;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * IO commands of group 4. Configuration writes carry tables of (id, setting...) entries that change only the listed
 * ids; a read answers with the whole table.
 */
public final class CopIo {

	static final byte INPUTS = 4;
	static final byte AD_CHANNELS = 4;
	static final byte OUTPUTS = 2;
	static final byte PULSE_COUNTERS = 2;
	static final byte LEDS = 4;

	private final Coprocessor m_cop;
	private boolean m_ignition;
	private final boolean[] m_inputs = new boolean[INPUTS];
	private final int[] m_transitions = new int[INPUTS];
	private final byte[] m_outputs = new byte[OUTPUTS];
	private int m_powerOut;
	private final int[] m_ad = new int[AD_CHANNELS];
	private int m_mainPower;
	private final long[] m_pulses = new long[PULSE_COUNTERS];
	private final long m_started = System.currentTimeMillis();
	private final byte[] m_ioGeneral = new byte[4];
	private final Map<Integer, byte[]> m_outputConfig = new TreeMap<Integer, byte[]>();
	private final Map<Integer, byte[]> m_inputConfig = new TreeMap<Integer, byte[]>();
	private final byte[] m_adGeneral = new byte[2];
	private final Map<Integer, byte[]> m_adConfig = new TreeMap<Integer, byte[]>();
	private final byte[] m_pulseGeneral = new byte[4];
	private final Map<Integer, byte[]> m_pulseConfig = new TreeMap<Integer, byte[]>();
	private final Map<Integer, byte[]> m_leds = new TreeMap<Integer, byte[]>();

	CopIo(Coprocessor cop) {
		m_cop = cop;
		for (int i = 1; i <= OUTPUTS; i++) {
			m_outputConfig.put(Integer.valueOf(i), new byte[] { (byte) i, 0 });
		}
		for (int i = 1; i <= INPUTS; i++) {
			m_inputConfig.put(Integer.valueOf(i), new byte[] { (byte) i, 0 });
		}
		for (int i = 1; i <= PULSE_COUNTERS; i++) {
			m_pulseConfig.put(Integer.valueOf(i), new byte[] { (byte) i, 0 });
		}
		for (int i = 1; i <= AD_CHANNELS; i++) {
			m_adConfig.put(Integer.valueOf(i), new byte[] { (byte) i, 0 });
		}
		for (int i = 1; i <= LEDS; i++) {
			m_leds.put(Integer.valueOf(i), new byte[] { (byte) i, 0, 0, 0, 0, 0 });
		}
	}

	synchronized byte[] command(int id, boolean request, byte[] data) {
		switch (id) {
		case 0x0401: // IO configuration
			if (!request) {
				System.arraycopy(data, 0, m_ioGeneral, 0, 4);
				int at = merge(data, 4, m_outputConfig);
				merge(data, at, m_inputConfig);
			}
			return concat(m_ioGeneral, table(m_outputConfig, 2), table(m_inputConfig, 2));
		case 0x0402: // output write: power out, then (output, state, on time, off time)
			m_powerOut = data[0] & 0xff;
			for (int i = 0, at = 3; i < data[1]; i++, at += data[2]) {
				m_outputs[data[at] - 1] = data[at + 1];
			}
			return new byte[0];
		case 0x0403: // input read
			return inputs();
		case 0x0404: // AD configuration
			if (!request) {
				System.arraycopy(data, 0, m_adGeneral, 0, 2);
				merge(data, 2, m_adConfig);
			}
			return concat(m_adGeneral, table(m_adConfig, 2));
		case 0x0405: // AD read: (channel, latest, max, min, three times), the main power as channel 0 last
			return adValues();
		case 0x0406: // pulse counter configuration
			if (!request) {
				System.arraycopy(data, 0, m_pulseGeneral, 0, 4);
				merge(data, 4, m_pulseConfig);
			}
			return concat(m_pulseGeneral, table(m_pulseConfig, 2));
		case 0x0407: // pulse counters: (counter, value, elapsed ms, max), restarted on request
			return pulseCounters(data);
		case 0x0408: // LEDs
			if (!request) {
				merge(data, 0, m_leds);
			}
			return table(m_leds, 6);
		default:
			return null;
		}
	}

	/** Reads a table (count, entry length, entries keyed by their first byte) into map; returns the offset after it. */
	private static int merge(byte[] data, int at, Map<Integer, byte[]> map) {
		int count = data[at] & 0xff;
		int len = data[at + 1] & 0xff;
		at += 2;
		for (int i = 0; i < count; i++, at += len) {
			byte[] entry = new byte[len];
			System.arraycopy(data, at, entry, 0, len);
			map.put(Integer.valueOf(entry[0]), entry);
		}
		return at;
	}

	private static byte[] table(Map<Integer, byte[]> map, int len) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(map.size());
		out.write(len);
		for (byte[] entry : map.values()) {
			out.write(entry, 0, len);
		}
		return out.toByteArray();
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}

	/** Ignition, input levels, transition counters (cleared when read) and output states. */
	private byte[] inputs() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(m_ignition ? 1 : 0);
		out.write(INPUTS);
		for (int i = 0; i < INPUTS; i++) {
			out.write(m_inputs[i] ? 1 : 0);
		}
		out.write(INPUTS);
		out.write(2);
		for (int i = 0; i < INPUTS; i++) {
			out.write(i + 1);
			out.write(m_transitions[i]);
			m_transitions[i] = 0;
		}
		out.write(0);
		out.write(OUTPUTS);
		out.write(2);
		for (int i = 0; i < OUTPUTS; i++) {
			out.write(i + 1);
			out.write(m_outputs[i]);
		}
		return out.toByteArray();
	}

	private byte[] adValues() {
		int seconds = (int) (m_cop.currentTimeMillis() / 1000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(AD_CHANNELS + 1);
		out.write(19);
		for (int i = 0; i <= AD_CHANNELS; i++) {
			byte[] r = new byte[19];
			r[0] = (byte) (i < AD_CHANNELS ? i + 1 : 0);
			int mv = i < AD_CHANNELS ? m_ad[i] : m_mainPower;
			for (int v = 1; v < 7; v += 2) {
				r[v] = (byte) (mv >> 8);
				r[v + 1] = (byte) mv;
			}
			for (int t = 7; t < 19; t += 4) {
				Coprocessor.put32(r, t, seconds);
			}
			out.write(r, 0, r.length);
		}
		return out.toByteArray();
	}

	private byte[] pulseCounters(byte[] restarts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(PULSE_COUNTERS);
		out.write(13);
		for (int i = 0; i < PULSE_COUNTERS; i++) {
			byte[] r = new byte[13];
			r[0] = (byte) (i + 1);
			Coprocessor.put32(r, 1, (int) m_pulses[i]);
			Coprocessor.put32(r, 5, (int) (System.currentTimeMillis() - m_started));
			Coprocessor.put32(r, 9, (int) m_pulses[i]);
			out.write(r, 0, r.length);
			if (i < restarts.length && restarts[i] != 0) {
				m_pulses[i] = 0;
			}
		}
		return out.toByteArray();
	}

	/** Input levels as the general status carries them: DIN 1..7 in bits 0..6, DIN 8.. from bit 8 on. */
	synchronized int dinBits() {
		int bits = 0;
		for (int i = 0; i < INPUTS; i++) {
			if (m_inputs[i]) {
				bits |= 1 << (i > 7 ? i + 1 : i);
			}
		}
		return bits;
	}

	/** Sets input DIN n (1-based) and raises the input event when it changes. */
	public void setInput(int din, boolean high) {
		synchronized (this) {
			if (m_inputs[din - 1] == high) {
				return;
			}
			m_inputs[din - 1] = high;
			m_transitions[din - 1]++;
		}
		m_cop.raise(Coprocessor.EVENT_DIN);
	}

	public synchronized void setIgnition(boolean on) {
		m_ignition = on;
	}

	/** Sets an AD channel (1-based) in millivolts. */
	public synchronized void setAd(int channel, int millivolts) {
		m_ad[channel - 1] = millivolts;
	}

	/** Sets the main power supply voltage in millivolts. */
	public synchronized void setMainPower(int millivolts) {
		m_mainPower = millivolts;
	}

	public synchronized void addPulses(int counter, int pulses) {
		m_pulses[counter - 1] += pulses;
	}

	/** State of output n (1-based) as last written. */
	public synchronized int output(int n) {
		return m_outputs[n - 1];
	}

	public synchronized int powerOut() {
		return m_powerOut;
	}

	/** Setting of AD channel n (1-based) as last configured. */
	public synchronized int adSetting(int channel) {
		return m_adConfig.get(Integer.valueOf(channel))[1];
	}

	/** State byte of LED n (1-based) as last written. */
	public synchronized int led(int n) {
		return m_leds.get(Integer.valueOf(n))[1];
	}
}
