package com.sun.jme.toolkit.jsr120.api;

/**
 * This interface allows objects to receive Sms messages.
 */

public interface SmsConsumer {
    /**
     * Accepts an Sms message to be processed by this object
     */
    public void processSms(Sms m);
}
