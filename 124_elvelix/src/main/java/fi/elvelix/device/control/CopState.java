package fi.elvelix.device.control;

import fi.elvelix.a11.commands.ValueListCommand;

/**
 * Version, features and capabilities of the coprocessor, as read at start-up.
 */
public final class CopState {

	/** SPI generation. */
	public int copGeneration;

	/** Processor version. */
	public int processorVersion;

	/** Build number. */
	public int copBuild;

	/** Capabilities: serial ports and hardware options. */
	public ValueListCommand capabilities;

	/** Boot loader version. */
	public String bootLoaderVersion;

	/**
	 * -1 marks a field not read yet. The array itself is returned, so whoever reads the version
	 * fills it in.
	 */
	private final int[] copSwVersion = { -1, -1, -1, -1, -1, -1 };

	private int features;

	private boolean available;

	/**
	 * @return software version major, minor, revision, hardware version major, minor, build
	 */
	public int[] getCopSwVersion() {
		return copSwVersion;
	}

	public int getFeatures() {
		return features;
	}

	public void setFeatures(int features) {
		this.features = features;
	}

	/**
	 * Takes the feature bits from the version block and, when it names the same feature byte,
	 * the rest from the hardware block; the coprocessor then counts as available.
	 */
	public void processFeatureInfo(byte[] version, byte[] hwInfo) {
		// The low byte comes from version[7]. For example, version[7] = hwInfo[3] = 0x31 and
		// hwInfo[5] = 0x03 give 0x030031: CAN send, ACC sensor and CAN2 send.
		features = version[7] & 0xFF;
		// On a mismatch only the low byte is kept. version needs at least 8 bytes and hwInfo at
		// least 7.
		if ((version[7] & 0xFF) == (hwInfo[3] & 0xFF)) {
			features |= (hwInfo[4] & 0xFF) << 8 | (hwInfo[5] & 0xFF) << 16 | (hwInfo[6] & 0xFF) << 24;
		}
		// Set whether or not the two blocks matched.
		available = true;
	}

	public boolean isAvailable() {
		return available;
	}

	public boolean isWlanAvailable() {
		return capabilities != null && capabilities.hasFlag();
	}

	/**
	 * @return the capability bits of each serial port
	 */
	public int[] getSerialPortCapabilities() {
		// capabilities must be set here; unlike isWlanAvailable, this does not check for null.
		int[] caps = new int[capabilities.getCount()];
		for (int i = 0; i < caps.length; i++) {
			caps[i] = capabilities.getValue(i);
		}
		return caps;
	}

	public void printFeatures(StringBuffer sb) {
		sb.append("\r\nCOPSW (").append(copSwVersion[0]).append('.').append(copSwVersion[1]).append('.').append(copSwVersion[2]);
		sb.append(")\r\nCOP SPI gen: ").append(copGeneration).append("\r\nCOP build: ").append(copBuild);
		sb.append("\r\nBootLoader:").append(bootLoaderVersion).append("\r\n\r\nHW ").append(copSwVersion[3]).append('.').append(copSwVersion[4]);
		// processorVersion 0 or 1 prints 'a', 2 prints 'b' and 3 prints 'c'.
		sb.append(processorVersion < 2 ? 'a' : (char) ('a' + processorVersion - 1)).append("\r\n");
		// Both bits 0x11 mean "CAN send" and bit 0 alone means "CAN". Bit 4 alone prints nothing.
		if ((features & 0x11) == 0x11) {
			sb.append("CAN send\r\n");
		} else if ((features & 1) == 1) {
			sb.append("CAN\r\n");
		}
		if ((features & 0x20) != 0) {
			sb.append("ACC sensor\r\n");
		}
		if ((features & 0x30000) == 0x30000) {
			sb.append("CAN2 send\r\n");
		} else if ((features & 0x20000) != 0) {
			sb.append("CAN2\r\n");
		}
		sb.append("SPI gen:").append(copGeneration);
	}
}
