package com.sun.jme.services.utilmanager;

/**
 * The arguments of the utility are not valid.
 */
public class UtilityArgumentsException extends UtilityException {

    /**
     * As a UtilityException subclass, it is also caught by handlers of UtilityException.
     */
    public UtilityArgumentsException() {
    }

    public UtilityArgumentsException(String message) {
        super(message);
    }
}
