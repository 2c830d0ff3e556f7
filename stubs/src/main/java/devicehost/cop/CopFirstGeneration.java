// Stand-in: the coprocessor's first-generation status, position, iButton and sensor configuration commands.
package devicehost.cop;

import java.util.HashMap;
import java.util.Map;

/**
 * First-generation commands beside the tagged status: the fixed-layout general status (0x01), the position status
 * (0x34), the iButton read (0x42) and the configuration writes whose answer is the configuration as written (iButton
 * 0x40, sensor record 0x35, 3PAD 0x45, LED level 0x48, pulse width 0x90, acceleration 0xA0). The acceleration
 * configuration read (0xA1) answers with the last acceleration write after its status byte; the movement event read
 * (0x37) finds no event.
 */
public final class CopFirstGeneration {

	private final Coprocessor m_cop;
	private final Map<Integer, byte[]> m_written = new HashMap<Integer, byte[]>();
	private byte[] m_iButton = new byte[6];
	private boolean m_iButtonPresent;

	CopFirstGeneration(Coprocessor cop) {
		m_cop = cop;
	}

	synchronized byte[] command(byte[] cmd) {
		int code = cmd[0] & 0xff;
		switch (code) {
		case 0x01:
			return generalStatus(m_cop.generalStatus());
		case 0x34: {
			byte[] r = new byte[Math.max(cmd.length, 33)];
			r[0] = (byte) code;
			System.arraycopy(m_cop.position(), 0, r, 4, 29);
			return r;
		}
		case 0x42: {
			byte[] r = new byte[Math.max(cmd.length, 18)];
			r[0] = (byte) code;
			r[2] = (byte) (m_iButtonPresent ? 0x04 : 0);
			r[3] = 0x01;
			System.arraycopy(m_iButton, 0, r, 4, 6);
			return r;
		}
		case 0x35:
		case 0x40:
		case 0x45:
		case 0x90:
		case 0x48:
		case 0xa0:
			m_written.put(Integer.valueOf(code), cmd);
			return cmd;
		case 0x37: {
			byte[] r = new byte[cmd.length];
			r[0] = (byte) code;
			return r;
		}
		case 0xa1: {
			byte[] r = new byte[cmd.length];
			byte[] last = m_written.get(Integer.valueOf(0xa0));
			if (last != null) {
				System.arraycopy(last, 1, r, 2, Math.min(last.length - 1, r.length - 2));
			}
			r[0] = (byte) code;
			return r;
		}
		default:
			return null;
		}
	}

	/** The tagged status fields (events 1, status 2, inputs 3, position 4) in the fixed 59-byte layout. */
	private static byte[] generalStatus(byte[] tagged) {
		byte[] r = new byte[59];
		r[0] = 0x01;
		for (int at = 2; at + 1 < tagged.length; at += 2 + (tagged[at + 1] & 0xff)) {
			int v = at + 2;
			switch (tagged[at]) {
			case 1:
				r[2] = tagged[v];
				r[3] = tagged[v + 1];
				r[10] = tagged[v + 2];
				break;
			case 2:
				r[4] = tagged[v];
				r[5] = tagged[v + 1];
				r[8] = tagged[v + 2];
				r[9] = tagged[v + 3];
				break;
			case 3:
				r[6] = tagged[v];
				break;
			case 4:
				System.arraycopy(tagged, v, r, 11, tagged[at + 1] & 0xff);
				break;
			default:
			}
		}
		return r;
	}

	/** The iButton on the reader: its 6-byte id, or none. */
	public synchronized void setIButton(byte[] id) {
		m_iButtonPresent = id != null;
		m_iButton = id == null ? new byte[6] : id;
	}

	/** The configuration last written with the given first-generation command code, or null. */
	public synchronized byte[] written(int code) {
		return m_written.get(Integer.valueOf(code));
	}
}
