// Stand-in: the coprocessor (COP) on comm:COM1, answering each frame of its serial protocol and keeping the state the commands set.
package devicehost.cop;

import devicehost.comm.SerialDevice;
import devicestub.module.Io;

import java.io.ByteArrayOutputStream;

/**
 * The coprocessor: frames are 55 AA, group, id, length (2), sequence (2), 0, 0, flags, header sum, data, data sum,
 * FE EF. Requests (flag 0x01) get a response (0x02) with the same group, id and sequence, commands that ask for an
 * ACK (0x80) get one (0x3E), unknown commands a NACK (0x3F). Group 0 carries the first-generation commands, whose
 * code is the first data byte; the other groups are the second-generation command ids (group, id).
 */
public class Coprocessor extends SerialDevice {

	static final int FLAG_REQUEST = 0x01;
	static final int FLAG_RESPONSE = 0x02;
	static final int FLAG_PROACTIVE = 0x03;
	static final int FLAG_ACK = 0x3e;
	static final int FLAG_NACK = 0x3f;
	static final int FLAG_NEEDS_ACK = 0x80;
	static final int NACK_BAD_CHECKSUM = 7;
	static final int NACK_NOT_SUPPORTED = 2;

	/** General status event bits. */
	public static final long EVENT_DIN = 1L;
	public static final long EVENT_POSITION = 2L;
	public static final long EVENT_USART0 = 8L;
	public static final long EVENT_BLE_STATUS = 1L << 38;
	public static final long EVENT_BLE_DATA = 1L << 39;

	private final Object m_rxLock = new Object();
	private byte[] m_rx = new byte[0];
	private int m_proactiveSeq;

	private long m_events;
	private long m_status;
	private final byte[] m_position = new byte[29];
	private final byte[] m_acc = new byte[21];
	private long m_clockOffset;
	private int m_clockSource = 1;
	private final byte[] m_opmode = new byte[10];
	private int m_powerMode = -1;
	private int m_watchdogKicks;
	private Runnable m_interruptLine;

	final CopIo io = new CopIo(this);
	final CopCan can = new CopCan(this);
	final CopSerial serial = new CopSerial(this);
	final CopFirstGeneration firstGen = new CopFirstGeneration(this);

	/** The module's GPIO the coprocessor pulls low while events wait (EVENT_INT, GPIO7 on the A11). */
	static final int EVENT_INT = 6;

	public Coprocessor() {
		m_opmode[0] = (byte) 0x80;
		m_interruptLine = new Runnable() {
			public void run() {
				Io.setInput(EVENT_INT, m_events == 0);
			}
		};
		interruptLine();
	}

	/** The stand-in on comm:COM1. */
	public static Coprocessor get() {
		return (Coprocessor) SerialDevice.get(1);
	}

	// ---- framing

	protected void received(byte[] data, int off, int len) {
		synchronized (m_rxLock) {
			frames(data, off, len);
		}
	}

	private void frames(byte[] data, int off, int len) {
		byte[] all = new byte[m_rx.length + len];
		System.arraycopy(m_rx, 0, all, 0, m_rx.length);
		System.arraycopy(data, off, all, m_rx.length, len);
		int at = 0;
		while (true) {
			while (at + 1 < all.length && !(all[at] == 0x55 && all[at + 1] == (byte) 0xaa)) {
				at++;
			}
			if (all.length - at < 12) {
				break;
			}
			if (sum(all, at, 11) != (all[at + 11] & 0xff)) {
				at++;
				continue;
			}
			int length = ((all[at + 4] & 0xff) << 8) | (all[at + 5] & 0xff);
			if (all.length - at < 12 + length + 3) {
				break;
			}
			byte[] header = new byte[12];
			System.arraycopy(all, at, header, 0, 12);
			byte[] payload = new byte[length];
			System.arraycopy(all, at + 12, payload, 0, length);
			boolean intact = sum(payload, 0, length) == (all[at + 12 + length] & 0xff);
			at += 12 + length + 3;
			if (intact) {
				frame(header, payload);
			} else {
				reply(header, FLAG_NACK, new byte[] { NACK_BAD_CHECKSUM });
			}
		}
		m_rx = new byte[all.length - at];
		System.arraycopy(all, at, m_rx, 0, m_rx.length);
	}

	private void frame(byte[] header, byte[] data) {
		int group = header[2] & 0xff;
		int id = header[3] & 0xff;
		int flags = header[10] & 0xff;
		int kind = flags & 0x3f;
		if (kind == FLAG_ACK || kind == FLAG_NACK || (group == 1 && id == 0 && data.length == 0 && flags == 0)) {
			return; // the host's ACK/NACK, or its reset of the link
		}
		byte[] answer;
		try {
			answer = group == 0 ? firstGeneration(data) : command((group << 8) | id, (flags & FLAG_REQUEST) != 0, data);
		} catch (RuntimeException e) {
			answer = null; // a command too short for its fields
		}
		if (answer == null) {
			reply(header, FLAG_NACK, new byte[] { NACK_NOT_SUPPORTED });
		} else if ((flags & FLAG_REQUEST) != 0) {
			reply(header, FLAG_RESPONSE, answer);
		} else if ((flags & FLAG_NEEDS_ACK) != 0) {
			reply(header, FLAG_ACK, new byte[0]);
		}
	}

	private void reply(byte[] request, int flags, byte[] data) {
		send(frame(request[2], request[3], request[6], request[7], flags, data));
	}

	/** Sends a message of the coprocessor's own to the host (answered with an ACK). */
	public void proactive(int group, int id, byte[] data) {
		int seq;
		synchronized (this) {
			seq = ++m_proactiveSeq;
		}
		send(frame((byte) group, (byte) id, (byte) (seq >> 8), (byte) seq, FLAG_PROACTIVE, data));
	}

	private static byte[] frame(byte group, byte id, byte seqHi, byte seqLo, int flags, byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(15 + data.length);
		byte[] header = { 0x55, (byte) 0xaa, group, id, (byte) (data.length >> 8), (byte) data.length, seqHi, seqLo, 0, 0,
				(byte) flags, 0 };
		header[11] = (byte) sum(header, 0, 11);
		out.write(header, 0, 12);
		out.write(data, 0, data.length);
		out.write(sum(data, 0, data.length));
		out.write(0xfe);
		out.write(0xef);
		return out.toByteArray();
	}

	static int sum(byte[] b, int off, int len) {
		int s = 0;
		for (int i = off; i < off + len; i++) {
			s += b[i] & 0xff;
		}
		return s & 0xff;
	}

	// ---- commands

	/** First-generation command: code in data[0]; the answer is laid out like the command. */
	private byte[] firstGeneration(byte[] cmd) {
		int code = cmd[0] & 0xff;
		switch (code) {
		case 0x04: // tagged general status
			return generalStatus();
		case 0x80: // operating mode: also the power-down request
			synchronized (this) {
				System.arraycopy(cmd, 0, m_opmode, 0, Math.min(cmd.length, m_opmode.length));
				m_powerMode = cmd[1] & 0xff;
			}
			return cmd;
		case 0x81: {
			byte[] r = new byte[Math.max(cmd.length, 11)];
			r[0] = (byte) code;
			synchronized (this) {
				System.arraycopy(m_opmode, 1, r, 2, 9);
			}
			return r;
		}
		case 0x82: // info block read init: version, byte count, field count
		case 0x83:
		case 0xf8:
			return CopInfo.read(this, cmd);
		case 0x86: // RTC set
			synchronized (this) {
				m_clockOffset = (unsigned32(cmd, 2) * 1000) - System.currentTimeMillis();
				m_clockSource = cmd[6];
			}
			return cmd;
		case 0x87: { // RTC get
			byte[] r = new byte[Math.max(cmd.length, 7)];
			r[0] = (byte) code;
			long seconds = currentTimeMillis() / 1000;
			for (int i = 0; i < 4; i++) {
				r[5 - i] = (byte) (seconds >> (8 * i));
			}
			r[6] = (byte) m_clockSource;
			return r;
		}
		default:
			return firstGen.command(cmd);
		}
	}

	/** Second-generation command (group << 8 | id); a request gets the returned data, a write is stored. */
	private byte[] command(int id, boolean request, byte[] data) {
		switch (id >> 8) {
		case 0x01:
			if (id == 0x0102) {
				return CopInfo.capabilities();
			}
			if (id == 0x0103) {
				synchronized (this) {
					m_watchdogKicks++;
				}
				return new byte[0];
			}
			return null;
		case 0x02:
			return serial.command(id, request, data);
		case 0x03:
			return can.command(id, request, data);
		case 0x04:
		case 0x05:
			return io.command(id, request, data);
		case 0x07:
			return serial.ble.control(id, request, data);
		default:
			return null;
		}
	}

	// ---- general status

	synchronized byte[] generalStatus() {
		ByteArrayOutputStream out = new ByteArrayOutputStream(80);
		out.write(0x04);
		out.write(0);
		long e = m_events;
		field(out, 1, new byte[] { (byte) (e >> 8), (byte) e, (byte) (e >> 16), (byte) (e >> 24), (byte) (e >> 32) });
		long s = m_status;
		field(out, 2, new byte[] { (byte) (s >> 8), (byte) s, (byte) (s >> 24), (byte) (s >> 16), (byte) (s >> 32),
				(byte) (s >> 40) });
		int din = io.dinBits();
		field(out, 3, new byte[] { (byte) din, (byte) (din >> 8) });
		field(out, 4, m_position);
		field(out, 5, m_acc);
		m_events = 0;
		interruptLine();
		return out.toByteArray();
	}

	private static void field(ByteArrayOutputStream out, int tag, byte[] value) {
		out.write(tag);
		out.write(value.length);
		out.write(value, 0, value.length);
	}

	/** Raises general status events and signals them on the interrupt line. */
	public synchronized void raise(long events) {
		m_events |= events;
		interruptLine();
	}

	/** Pending general status events. */
	public synchronized long events() {
		return m_events;
	}

	/** Sets the interrupt line hook, run whenever pending events change. */
	public synchronized void setInterruptLine(Runnable line) {
		m_interruptLine = line;
	}

	private void interruptLine() {
		if (m_interruptLine != null) {
			m_interruptLine.run();
		}
	}

	/** Status bits of the general status (fix in bits 0-1). */
	public synchronized void setStatus(long status) {
		m_status = status;
	}

	/** GPS position: sets latitude, longitude (degrees), fix (0-3) and raises the position event. */
	public synchronized void setPosition(double latitude, double longitude, int fix) {
		put32(m_position, 1, (int) (latitude * 1000000.0D));
		put32(m_position, 5, (int) (longitude * 1000000.0D));
		put32(m_position, 9, (int) (currentTimeMillis() / 1000));
		m_position[0] = (byte) fix;
		m_position[19] = (byte) (fix > 1 ? 8 : 0);
		m_status = (m_status & ~3L) | (fix & 3);
		raise(EVENT_POSITION);
	}

	/** The coprocessor's clock. */
	public synchronized long currentTimeMillis() {
		return System.currentTimeMillis() + m_clockOffset;
	}

	/** Last operating mode written with command 0x80 (0x1b power down, 0x1a sleep, ...), or -1. */
	public synchronized int powerMode() {
		return m_powerMode;
	}

	/** Watchdog time (s) last written with command 0x80. */
	public synchronized int watchdogTime() {
		return ((m_opmode[8] & 0xff) << 8) | (m_opmode[9] & 0xff);
	}

	public synchronized int watchdogKicks() {
		return m_watchdogKicks;
	}

	/** The GPS position block of the general status. */
	synchronized byte[] position() {
		return m_position.clone();
	}

	public CopFirstGeneration firstGen() {
		return firstGen;
	}

	public CopIo io() {
		return io;
	}

	public CopCan can() {
		return can;
	}

	public BleModule ble() {
		return serial.ble;
	}

	public CopSerial serial() {
		return serial;
	}

	static long unsigned32(byte[] b, int off) {
		return ((b[off] & 0xffL) << 24) | ((b[off + 1] & 0xffL) << 16) | ((b[off + 2] & 0xffL) << 8) | (b[off + 3] & 0xffL);
	}

	static void put32(byte[] b, int off, int v) {
		b[off] = (byte) (v >> 24);
		b[off + 1] = (byte) (v >> 16);
		b[off + 2] = (byte) (v >> 8);
		b[off + 3] = (byte) v;
	}
}
