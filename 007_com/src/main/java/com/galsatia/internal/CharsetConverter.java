/*
 * Translates between Java characters, taken as single Latin-1 bytes, and two one-byte character
 * sets through four 256-entry tables built once in the static initializer. Single-value methods do
 * one lookup; string methods walk the input, stopping at or padding with each set's end-of-string
 * byte.
 */
package com.galsatia.internal;

final class CharsetConverter {
	/**
	 * Private constructor: we have only static members
	 */
	private CharsetConverter() {
	}

	/**
	 * Each character's position is its code in the target set, and its byte value is the
	 * ASCII-side code; 'ÿ' marks an unmapped code.
	 */
	private static final String GSM_STRING = "@£$¥èéùìòç\nØø\rÅåÿ_ÿÿÿÿÿÿÿÿÿÿ\u00A0ÆæßÉ !\"#¤%&'()*+,-./0123456789:;<=>?¡ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÑÜ§¿abcdefghijklmnopqrstuvwxyzäöñüà";
	private static final String EXEN_STRING = "£$¥ÿàâäáèêëéòôöùüûñç©ÿÿÿÿÿÿÿÆæß¡ !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~\177";

	private static final byte ASCII_DEFAULT = '?';
	private static final byte ASCII_EOS = '\0';

	private static final byte GSM_DEFAULT = '?';
	private static final byte GSM_EOS = '\n';

	private static final byte EXEN_DEFAULT = '?';
	private static final byte EXEN_EOS = 127;

	// conversion tables
	private static byte[] ASCII_TO_GSM = new byte[256];
	private static byte[] GSM_TO_ASCII = new byte[256];

	private static byte[] ASCII_TO_EXEN = new byte[256];
	private static byte[] EXEN_TO_ASCII = new byte[256];

	// class initialization
	static {
		// Any byte absent from the strings thus translates to '?' in both directions.
		for (int i = 0; i < 256; i++) {
			ASCII_TO_GSM[i] = GSM_DEFAULT;
			GSM_TO_ASCII[i] = GSM_DEFAULT;

			ASCII_TO_EXEN[i] = EXEN_DEFAULT;
			EXEN_TO_ASCII[i] = EXEN_DEFAULT;
		}

		// Initialize GSM conversion table
		for (int i = 0; i < GSM_STRING.length(); i++) {
			// es: 'ö' has 0xf6 value. it needs bytes!
			byte code = (byte) GSM_STRING.charAt(i);

			// to skip the 'ÿ' placeholder character!
			if (code != -1) {
				GSM_TO_ASCII[i] = code;
				// If a character appears twice, the later position wins in this reverse table.
				ASCII_TO_GSM[(code + 256) & 0xFF] = (byte) i;
			}
		}

		// initialize Extended Char Set
		for (int i = 0; i < EXEN_STRING.length(); i++) {
			// es: 'ö' has 0xf6 value. it needs bytes!
			byte code = (byte) EXEN_STRING.charAt(i);

			// to skip the 'ÿ' placeholder character!
			if (code != -1) {
				EXEN_TO_ASCII[i] = code;
				ASCII_TO_EXEN[(code + 256) & 0xFF] = (byte) i;
			}
		}
	}

	// convert

	private static final byte byte2byte(byte b, byte[] table) {
		// Adding 256 and masking maps the signed byte to 0..255, so -10 gives index 246.
		return table[(b + 256) & 0xFF];
	}

	private static final char byte2char(byte b, byte[] table) {
		// Masking stops sign extension, so 0xF6 becomes char 246, not 65526.
		return (char) (byte2byte(b, table) & 0xFF);
	}

	// string

	private static final String array2string(byte[] bb, byte[] table, byte eos) {
		final StringBuffer buffer = new StringBuffer();
		for (byte b : bb) {
			// The raw byte is tested before translation, and bytes after the terminator are
			// ignored.
			if (b == eos)
				break;

			buffer.append(byte2char(b, table));
		}

		return buffer.toString();
	}

	private static final byte[] string2array(final String aString, int size, byte[] table, byte eos, byte eosArray) {
		final byte array[] = new byte[size];
		final int strlen = aString.length();

		for (int i = 0; i < size; i++) {
			// Slots past the string's end act as NUL; the cast keeps each char's low 8 bits, and
			// longer strings are cut to size.
			byte c = (i < strlen) ? (byte) aString.charAt(i) : eos;
			// NUL becomes the target terminator, so ascii2gsm("ab", 4) yields two codes and then
			// two GSM_EOS bytes.
			array[i] = (c != eos) ? byte2byte(c, table) : eosArray;
		}

		return array;
	}

	// public members
	public static final byte ascii2gsm(char c) {
		return byte2byte((byte) c, ASCII_TO_GSM);
	}

	public static final byte[] ascii2gsm(final String aString, int maxLen) {
		return string2array(aString, maxLen, ASCII_TO_GSM, ASCII_EOS, GSM_EOS);
	}

	public static final byte[] ascii2gsm(final String aString) {
		// No terminator is added unless the text holds a NUL.
		return ascii2gsm(aString, aString.length());
	}

	public static final char gsm2ascii(byte b) {
		return byte2char(b, GSM_TO_ASCII);
	}

	public static final String gsm2ascii(byte[] bb) {
		return array2string(bb, GSM_TO_ASCII, GSM_EOS);
	}

	// extended char set
	public static final byte ascii2exen(char c) {
		return byte2byte((byte) c, ASCII_TO_EXEN);
	}

	public static final byte[] ascii2exen(final String aString, int maxLen) {
		return string2array(aString, maxLen, ASCII_TO_EXEN, ASCII_EOS, EXEN_EOS);
	}

	public static final byte[] ascii2exen(final String aString) {
		return ascii2exen(aString, aString.length());
	}

	public static final char exen2ascii(byte b) {
		return byte2char(b, EXEN_TO_ASCII);
	}

	public static final String exen2ascii(byte[] bb) {
		return array2string(bb, EXEN_TO_ASCII, EXEN_EOS);
	}
}
