// Stand-in for the device runtime's security token: proof that the holder is trusted system code.
package com.sun.midp.security;

public final class SecurityToken {
    SecurityToken() {
    }
}
