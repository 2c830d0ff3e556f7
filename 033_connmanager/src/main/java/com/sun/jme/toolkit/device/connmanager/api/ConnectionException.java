package com.sun.jme.toolkit.device.connmanager.api;

/**
 * The connection to the device failed.
 */
public class ConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Carries only a message, never a cause.
     */
    public ConnectionException(String message) {
        super(message);
    }
}
