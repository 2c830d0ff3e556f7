package com.sun.jme.toolkit.ueiproxy;

import java.nio.charset.StandardCharsets;

/**
 * Makes a URL safe to hand to a device: every character that may not stand in a URL (spaces,
 * non-ASCII text) is percent-encoded in UTF-8; the URL's own separators stay.
 */
public final class Encoder {

    /**
     * The URL's unreserved and reserved characters plus '%', so sequences already encoded pass
     * unchanged.
     */
    private static final String ALLOWED =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-._~:/?#[]@!$&'()*+,;=%";

    private Encoder() {
    }

    public static String encode(String url) {
        StringBuilder encoded = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            // The mask makes bytes unsigned; bytes of 0x80 and up, parts of multi-byte UTF-8
            // characters, are always encoded. "a b" gives "a%20b", and "é" gives "%C3%A9".
            if (c < 0x80 && ALLOWED.indexOf(c) >= 0) {
                encoded.append(c);
            } else {
                encoded.append('%').append(String.format("%02X", b & 0xff));
            }
        }
        return encoded.toString();
    }
}
