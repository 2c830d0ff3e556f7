package com.oracle.deviceaccess;

/**
 * Thrown when no peripheral of that ID or name is configured.
 */
public class PeripheralNotFoundException extends Exception {

    /**
     * With no reason given, getMessage returns null.
     */
    public PeripheralNotFoundException() {
    }

    public PeripheralNotFoundException(String reason) {
        super(reason);
    }
}
