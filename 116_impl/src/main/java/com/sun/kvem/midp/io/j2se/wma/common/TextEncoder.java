package com.sun.kvem.midp.io.j2se.wma.common;

import com.cloudhopper.commons.charset.CharsetUtil;
import com.cloudhopper.commons.charset.GSMCharset;

import java.nio.charset.StandardCharsets;

/**
 * Converts message text between UCS-2 (big endian) and the GSM 7-bit default
 * alphabet, one septet a byte, with escapes for the extension table.
 */
public class TextEncoder {

    /**
     * @param ucs2 UCS-2 text
     * @return the GSM 7-bit form, or null if a character has none
     */
    public static byte[] encode(byte[] ucs2) {
        // UTF-16BE; for characters of the basic plane this is UCS-2.
        String text = toString(ucs2);
        // Checked first, so a character without a GSM form gives null, not a substitute.
        if (!GSMCharset.canRepresent(text)) {
            return null;
        }
        // A character of the extension table, such as '{', takes two bytes: the escape, then its
        // septet.
        return CharsetUtil.encode(text, CharsetUtil.CHARSET_GSM);
    }

    /**
     * @param gsm GSM 7-bit text
     * @return the UCS-2 form
     */
    public static byte[] decode(byte[] gsm) {
        return toByteArray(CharsetUtil.decode(gsm, CharsetUtil.CHARSET_GSM));
    }

    public static byte[] toByteArray(String text) {
        // No byte order mark: "AB" gives 4 bytes.
        return text.getBytes(StandardCharsets.UTF_16BE);
    }

    public static String toString(byte[] ucs2) {
        return new String(ucs2, StandardCharsets.UTF_16BE);
    }
}
