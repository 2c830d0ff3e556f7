package com.sun.jme.toolkit.jsr120.shared;

/**
 * The {@code WmaServerListener} interface provides a listener interface
 * to receive notifications when phone numbers are registered or
 * unregistered.
 */
public interface WmaServerListener {

    /**
     * Called by the server to indicate that a phone number has been
     * registered.
     *
     * @param phoneNumber The phone number that has been registered.
     */
    public void phoneNumberRegistered(String phoneNumber);

    /**
     * Called by the server to indicate that a phone number has been
     * unregistered.
     *
     * @param phoneNumber The phone number that has been unregistered.
     */
    public void phoneNumberUnregistered(String phoneNumber);
}
