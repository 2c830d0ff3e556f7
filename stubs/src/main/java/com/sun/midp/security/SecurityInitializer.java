// Stand-in for the device runtime's security initializer: hands tokens to implicitly trusted classes.
package com.sun.midp.security;

public final class SecurityInitializer {

    private SecurityInitializer() {
    }

    public static SecurityToken requestToken(ImplicitlyTrustedClass trustedObject) {
        // Any non-null object gets a token here; the device runtime also checks the object's
        // class.
        if (trustedObject == null) {
            throw new SecurityException("no trusted class");
        }
        return new SecurityToken();
    }
}
