package com.sun.jme.toolkit.util.winreg;

/**
 * A failure of the native registry access, or no registry on this system.
 */
public class NativeException extends Exception {

    public NativeException(String message) {
        super(message);
    }

    /**
     * The cause keeps the runtime exception that JNA threw.
     */
    public NativeException(String message, Throwable cause) {
        super(message, cause);
    }
}
