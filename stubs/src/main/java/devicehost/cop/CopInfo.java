// Stand-in: the coprocessor's identity: version, feature and capability records and its text info blocks.
package devicehost.cop;

final class CopInfo {

	/** Feature byte: CAN, CAN send, acceleration sensor. */
	private static final byte FEATURES = 0x31;
	/** Protocol 5, software 2.3.4, hardware 1.1, SPI generation 2, processor 1, build 104. */
	private static final byte[] VERSION = { 5, 0, 0, 23, 4, 11, 0, FEATURES, 0, 0, 0, 0, 0, 2, 1, 0, 0, 0, 104 };
	/** Bootloader 1.2.0, active, no error. */
	private static final byte[] BOOTLOADER = { 0, 5, 0, 12, 0, 1, 0 };
	/** Text blocks: fields separated by NUL. */
	private static final String[] BLOCKS = { "A11\0COP stand-in", "COPSW 2.3.4\0GATE;A11 coprocessor stand-in", "" };

	private static int s_block;

	private CopInfo() {
	}

	static byte[] read(Coprocessor cop, byte[] cmd) {
		int code = cmd[0] & 0xff;
		byte[] r;
		if (code == 0xf8) {
			r = new byte[cmd.length];
			switch (cmd[1]) {
			case 0:
				System.arraycopy(VERSION, 0, r, 0, Math.min(r.length, VERSION.length));
				break;
			case 5:
				System.arraycopy(BOOTLOADER, 0, r, 0, Math.min(r.length, BOOTLOADER.length));
				break;
			case 6: // features beyond the first byte (FMS 0x200, RA-HB 0x400, CAN2 send 0x10000, CAN2 0x20000) and the hardware type
				byte[] hw = { 4, 6, 0, FEATURES, 0x06, 0x03, 0, 4 };
				System.arraycopy(hw, 0, r, 0, Math.min(r.length, hw.length));
				break;
			default:
				return null;
			}
			return r;
		}
		if (code == 0x82) {
			synchronized (CopInfo.class) {
				s_block = cmd[1];
			}
			byte[] text = BLOCKS[cmd[1]].getBytes();
			return new byte[] { (byte) 0x82, cmd[1], 1, (byte) (text.length >> 8), (byte) text.length,
					(byte) (BLOCKS[cmd[1]].length() == 0 ? 0 : count(BLOCKS[cmd[1]]) + 1) };
		}
		byte[] text;
		synchronized (CopInfo.class) {
			text = BLOCKS[s_block].getBytes();
		}
		r = new byte[cmd.length];
		r[0] = (byte) code;
		System.arraycopy(text, 0, r, 2, Math.min(text.length, r.length - 2));
		return r;
	}

	private static int count(String s) {
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == 0) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Capabilities: 4 serial ports (RS-232, RS-232, RS-485, RS-232), 4 inputs, 4 AD channels, 2 outputs, 2 pulse
	 * counters, 4 LEDs, 1-wire, GPS, acceleration range 8, 2 CAN buses, WLAN and BLE.
	 */
	static byte[] capabilities() {
		return new byte[] { 1, 0, 0, 0, 4, 0, 1, 0, 1, 0, 2, 0, 1, CopIo.INPUTS, CopIo.AD_CHANNELS, CopIo.OUTPUTS,
				CopIo.PULSE_COUNTERS, CopIo.LEDS, 1, 1, 0, 8, 0, 0, 2, 0, 3, 0, 0x09, 0, 0, 0, 0, 0 };
	}
}
