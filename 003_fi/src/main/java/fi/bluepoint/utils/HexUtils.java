package fi.bluepoint.utils;

import java.io.ByteArrayOutputStream;

/**
 * Converts between bytes and their hex text, two digits a byte.
 */
public final class HexUtils {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	private HexUtils() {
	}

	public static String convert(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
		convert2HexString(data, out);
		return new String(out.toByteArray());
	}

	public static byte[] convert(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			// Takes two characters per byte; an odd last digit is dropped, e.g. "abc" gives the
			// single byte 0xab. Non-hex text throws NumberFormatException.
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}

	public static void convert2HexString(byte[] data, ByteArrayOutputStream out) {
		for (int i = 0; i < data.length; i++) {
			// The mask is needed because a negative byte sign-extends: (byte) 0xf3 >> 4 is -1, and
			// & 0x0f turns it into 15.
			out.write(DIGITS[(data[i] >> 4) & 0x0f]);
			out.write(DIGITS[data[i] & 0x0f]);
		}
	}
}
