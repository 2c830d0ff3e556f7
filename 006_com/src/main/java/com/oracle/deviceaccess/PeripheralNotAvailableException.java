package com.oracle.deviceaccess;

/**
 * Thrown when the peripheral is closed, or in use by another process.
 */
public class PeripheralNotAvailableException extends Exception {

    /**
     * With no reason given, getMessage returns null.
     */
    public PeripheralNotAvailableException() {
    }

    public PeripheralNotAvailableException(String reason) {
        super(reason);
    }
}
