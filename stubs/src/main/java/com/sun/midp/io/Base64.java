// Stand-in for the device runtime's Base64 encoder.
package com.sun.midp.io;

public final class Base64 {
    private Base64() {
    }

    public static String encode(byte[] data, int offset, int length) {
        return java.util.Base64.getEncoder().encodeToString(java.util.Arrays.copyOfRange(data, offset, offset + length));
    }
}
