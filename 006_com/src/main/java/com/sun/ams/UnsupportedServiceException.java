package com.sun.ams;

/**
 * Thrown when an AMS service is not available on the device.
 */
public class UnsupportedServiceException extends Exception {
    /**
     * The reason becomes the exception message, as getMessage returns it.
     */
    public UnsupportedServiceException(String reason) {
        super(reason);
    }
}
