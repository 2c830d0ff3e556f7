package com.galsatia.io.j2me.i2c;

/**
 * Byte and hex helpers of the I2C frame format (RequestFrame, ResponseFrame).
 */
public class Protocol {

	private static final String HEX = "0123456789ABCDEF";

	/** @return the unsigned big-endian value of len bytes of b from off */
	public static long getUn(byte[] b, int off, int len) {
		long value = 0;
		for (int i = off; i < off + len; i++) {
			// Big-endian: bytes 0x01 0x02 give 258. len must be at most 8, or the first bytes are
			// shifted out of the long.
			value = (value << 8) | (b[i] & 0xFF);
		}
		return value;
	}

	public static String bytesToHex(byte[] b) {
		return bytesToHex(b, 0, b.length);
	}

	/** @return two upper-case hex digits for each of len bytes of b from off */
	public static String bytesToHex(byte[] b, int off, int len) {
		StringBuffer buffer = new StringBuffer(len * 2);
		for (int i = off; i < off + len; i++) {
			// The mask after the shift is needed because bytes are signed. 0xAB >> 4 is negative
			// without & 0x0F; the output is "AB".
			buffer.append(HEX.charAt((b[i] >> 4) & 0x0F)).append(HEX.charAt(b[i] & 0x0F));
		}
		return buffer.toString();
	}

	/** @return the low 16 bits of value, big-endian */
	public static byte[] shortToBytes(int value) {
		// 0x1234 gives {0x12, 0x34}; bits above 16 are dropped.
		return new byte[] { (byte) (value >> 8), (byte) value };
	}
}
