package com.galsatia.internal;

/**
 * Converts between Java strings and the GSM default alphabet, over CharsetConverter.
 */
public final class StringConverter {

	private StringConverter() {
	}

	public static byte[] Unicode2GSM(String source) {
		return CharsetConverter.ascii2gsm(source);
	}

	public static String GSM2Unicode(byte[] source) {
		return CharsetConverter.gsm2ascii(source);
	}

	/**
	 * @param replaceExtendedChar true: bytes that the GSM alphabet doesn't define become '?';
	 *            false: they are kept as they are
	 */
	public static String GSM2Unicode(byte[] source, boolean replaceExtendedChar) {
		if (replaceExtendedChar) {
			return CharsetConverter.gsm2ascii(source);
		}
		StringBuffer buffer = new StringBuffer(source.length);
		for (int i = 0; i < source.length; i++) {
			char c = CharsetConverter.gsm2ascii(source[i]);
			// '?' from a byte that isn't '?' means the byte has no GSM mapping. The raw byte is
			// then kept as a char 0..255.
			buffer.append(c == '?' && source[i] != '?' ? (char) (source[i] & 0xFF) : c);
		}
		return buffer.toString();
	}
}
