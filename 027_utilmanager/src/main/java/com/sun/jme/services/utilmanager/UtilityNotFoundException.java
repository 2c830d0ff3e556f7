package com.sun.jme.services.utilmanager;

/**
 * There is no utility of the given name.
 */
public class UtilityNotFoundException extends UtilityException {

    /**
     * With no message, getMessage returns null until recvObject fills it.
     */
    public UtilityNotFoundException() {
    }

    public UtilityNotFoundException(String message) {
        super(message);
    }
}
