package com.sun.jme.toolkit.deviceadapter.api;

/**
 * The device cannot be connected now.
 */
public class DeviceNotAvailableException extends Exception {

    /**
     * The message says why the device cannot be connected.
     */
    public DeviceNotAvailableException(String message) {
        super(message);
    }
}
