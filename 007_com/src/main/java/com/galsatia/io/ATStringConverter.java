package com.galsatia.io;

import com.galsatia.internal.StringConverter;

/**
 * This class provides support for encoding between GSM alphabet and
 * Unicode.
 */
public class ATStringConverter {

	/**
	 * Converts a 16 bit character to an 4 digit hex string
	 * 
	 * @param c
	 *            Character
	 * @return the zero-padded hex string
	 */
	private static String getHexString(char c) {
		// toHexString never returns an empty string, so case 0 cannot occur; a char is at most
		// 0xffff, so no result is longer than 4 digits. Example: 'A' gives "41", padded to "0041".
		String s = Integer.toHexString(c);

		switch (s.length()) {
		case 0:
			s = "0000";
			break;
		case 1:
			s = "000" + s;
			break;
		case 2:
			s = "00" + s;
			break;
		case 3:
			s = "0" + s;
			break;
		}
		return s;
	}

	/**
	 * Converts a Unicode java style string into a GSM encoded String.
	 * 
	 * @param source
	 *            Java string
	 * @return the GSM encoded string
	 * @throws IllegalArgumentException
	 */
	public static String Java2GSM(String source)
			throws IllegalArgumentException {
		// The platform default charset turns the returned bytes into a String; GSM2Java reverses
		// this with getBytes.
		return new String(StringConverter.Unicode2GSM(source));
	}

	/**
	 * Converts a GSM string into a Java string
	 * 
	 * @param source
	 * @return the Java string
	 * @throws IllegalArgumentException
	 */
	public static String GSM2Java(String source)
			throws IllegalArgumentException {
		return StringConverter.GSM2Unicode(source.getBytes());
	}

	/**
	 * Converts a GSM string into a Java string
	 * 
	 * @param source
	 * @param replaceExtendedChar
	 *            When set to true, invalid GSM extended characters will be
	 *            replaced.
	 * @return the Java string
	 * @throws IllegalArgumentException
	 */
	public static String GSM2Java(String source, boolean replaceExtendedChar)
			throws IllegalArgumentException {
		return StringConverter.GSM2Unicode(source.getBytes(),
				replaceExtendedChar);
	}

	/**
	 * Converts a string to an hex representation of the characters in
	 * UCS2-Alphabet.
	 * <p>
	 * <b>Attention:</b><br>
	 * As Java characters are natively encoded as UNICODE it is assumed, that the
	 * given string already consists of UNICODE characters
	 * 
	 * @param javaString
	 *            Given string
	 * @return four hex digits per character
	 */
	public static String Java2UCS2Hex(String javaString) {
		String result = "";
		char[] chars = javaString.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Four digits per char; surrogate pairs yield two groups. Example: "Aé" gives
			// "004100e9".
			result += getHexString(chars[i]);
		}
		return result;
	}

	/**
	 * Converts a string of 4-digit hex groups to a 16Bit Java string.
	 * 
	 * @param hex
	 * @return the decoded string
	 * @throws IllegalArgumentException
	 *             Length of the hex string is not dividable per 4
	 */
	public static String UCS2Hex2Java(String hex) throws IllegalArgumentException {
		String result = "";

		int length = hex.length();
		// Checked first so that substring never runs past the end; an empty string passes and
		// returns "".
		if((length % 4) != 0)
		    {
		    	throw new IllegalArgumentException("Length of given string must be a multiple of 4");
		    }
		int i = 0;
		char c;
		while (i < length) {
			// parseInt throws NumberFormatException, itself an IllegalArgumentException, on
			// non-hex digits.
			int iChar = Integer.parseInt(hex.substring(i, i + 4), 16);
			c = (char) iChar;
			result = result + c;
			i += 4;
		}
		return result;
	}

}
