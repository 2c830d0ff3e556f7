package fi.elvelix.util.data.bytes;

import java.util.Vector;

/**
 * Splits bytes at a separator sequence.
 */
public final class ByteSplitter {

	private ByteSplitter() {
	}

	/**
	 * Adds the bytes before each separator to parts (before the first one only when once is set)
	 * and returns the bytes after the last separator found, or all bytes when none is found.
	 *
	 * @param carry bytes kept from an earlier call that go before data, or null
	 */
	public static byte[] split(byte[] data, byte[] carry, byte[] separator, Vector parts, boolean once) {
		if (carry != null) {
			byte[] all = new byte[carry.length + data.length];
			System.arraycopy(carry, 0, all, 0, carry.length);
			System.arraycopy(data, 0, all, carry.length, data.length);
			data = all;
		}
		int start = 0;
		// Stops once fewer bytes than the separator remain, so a separator split across calls
		// stays in the rest and is found when the caller passes it back as carry.
		for (int i = 0; i + separator.length <= data.length;) {
			if (matches(data, i, separator)) {
				// Adjacent separators give empty parts: "a,,b" with "," adds "a" and "" and
				// returns "b".
				byte[] part = new byte[i - start];
				System.arraycopy(data, start, part, 0, part.length);
				parts.addElement(part);
				// Matches never overlap; the search resumes after the separator.
				i += separator.length;
				start = i;
				if (once) {
					break;
				}
			} else {
				i++;
			}
		}
		byte[] rest = new byte[data.length - start];
		System.arraycopy(data, start, rest, 0, rest.length);
		return rest;
	}

	private static boolean matches(byte[] data, int at, byte[] separator) {
		for (int j = 0; j < separator.length; j++) {
			if (data[at + j] != separator[j]) {
				return false;
			}
		}
		return true;
	}
}
