package com.oracle.deviceaccess;

/**
 * Thrown when the peripheral type is not supported by this implementation.
 */
public class PeripheralTypeNotSupportedException extends Exception {

    /**
     * With no reason given, getMessage returns null.
     */
    public PeripheralTypeNotSupportedException() {
    }

    public PeripheralTypeNotSupportedException(String reason) {
        super(reason);
    }
}
