// Stand-in for the firmware bridge's feature flags.
package com.galsatia.jat;

public final class JRC_NativeFeatures {

    private JRC_NativeFeatures() {
    }

    /** The module's flash file system is mounted (file:///a:/). */
    public static boolean isFileSystemFS() {
        return true;
    }

    /** The stand-in has no HWAKEUP line. */
    public static boolean isHWakeupEnabled() {
        return false;
    }
}
