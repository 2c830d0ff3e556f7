// Stand-in for the device runtime's marker of system classes that may request a security token.
package com.sun.midp.security;

public interface ImplicitlyTrustedClass {
}
