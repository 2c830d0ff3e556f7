// Stand-in for the device runtime's access controller: asks the MIDP host's permission table.
package com.sun.j2me.security;

import org.microemu.MIDletBridge;

public final class AccessController {

    private AccessController() {
    }

    /** Throws SecurityException when the host denies the permission (0); allowed and unknown pass. */
    public static void checkPermission(String permission) {
        if (MIDletBridge.getMicroEmulator() != null && MIDletBridge.checkPermission(permission) == 0) {
            throw new SecurityException(permission);
        }
    }

    public static void checkPermission(String permission, String resource) {
        checkPermission(permission);
    }

    public static Object doPrivileged(PrivilegedAction action) {
        return action.run();
    }
}
