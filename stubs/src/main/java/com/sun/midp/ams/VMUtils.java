// Stand-in for the device runtime's isolate utilities: the MIDP host runs every MIDlet in one isolate, the AMS's.
package com.sun.midp.ams;

public final class VMUtils {
    private static final int HOST_ISOLATE = 1;

    private VMUtils() {
    }

    public static int getMaxIsolates() {
        return 1;
    }

    public static int getIsolateId() {
        return HOST_ISOLATE;
    }

    public static int getAmsIsolateId() {
        return HOST_ISOLATE;
    }
}
