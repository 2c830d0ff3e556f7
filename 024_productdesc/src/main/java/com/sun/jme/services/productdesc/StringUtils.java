package com.sun.jme.services.productdesc;

/**
 * String helpers of the product description classes.
 */
final class StringUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private StringUtils() {
    }

    /**
     * Splits the string at each separator into parts.
     *
     * @return the number of parts
     * @exception IllegalArgumentException if there are more parts than the array holds
     */
    static int splitString(String[] parts, String string, char separator) {
        // The check comes before each part, including the last one. So "a,b" into a one-slot array
        // throws after writing "a". Empty text gives one empty part, and "a," gives "a" and "".
        int count = 0;
        int start = 0;
        while (true) {
            if (count == parts.length) {
                throw new IllegalArgumentException("Too many parts: " + string);
            }
            int end = string.indexOf(separator, start);
            if (end < 0) {
                parts[count++] = string.substring(start);
                return count;
            }
            parts[count++] = string.substring(start, end);
            start = end + 1;
        }
    }

    /**
     * Appends the lowest digits of the value in hexadecimal, with leading zeros.
     */
    static void appendHexString(StringBuffer buffer, int value, int digits) {
        // Four bits per digit, highest digit first. The value 0x1F3 with 4 digits appends "01F3",
        // with 2 digits "F3", and with 0 digits nothing.
        for (int shift = (digits - 1) * 4; shift >= 0; shift -= 4) {
            buffer.append(HEX_DIGITS[(value >>> shift) & 0xF]);
        }
    }
}
