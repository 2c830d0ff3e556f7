// Stand-in for the device runtime's privileged action.
package com.sun.j2me.security;

public interface PrivilegedAction {
    Object run();
}
