package com.sun.ams;

import com.sun.j2me.security.AccessController;

/**
 * Guards the AMS API: only callers granted the "com.sun.ams" permission may use it.
 */
final class AMSSecurityHelper {
    private AMSSecurityHelper() {
    }

    static void checkIsTrusted() throws SecurityException {
        // Throws SecurityException when the caller lacks the permission; otherwise it returns
        // normally.
        AccessController.checkPermission("com.sun.ams");
    }
}
