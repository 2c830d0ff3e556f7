package com.sun.j2mews.xml.rpc;

/**
 * Encode base64 from byte[].
 */
class Base64 {
    /**
     * Encodes the whole array; a null array throws NullPointerException.
     */
    public static String encode(byte[] b) {
        return com.sun.midp.io.Base64.encode(b, 0, b.length);
    }
}
