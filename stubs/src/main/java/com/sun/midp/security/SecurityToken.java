// Stand-in for the device runtime's security token: proof that the holder is trusted system code.
package com.sun.midp.security;

public final class SecurityToken {
    SecurityToken() {
    }

    /** Throws SecurityException when the MIDP host denies the permission, as AccessController does. */
    public void checkIfPermissionAllowed(String permission) {
        com.sun.j2me.security.AccessController.checkPermission(permission);
    }
}
