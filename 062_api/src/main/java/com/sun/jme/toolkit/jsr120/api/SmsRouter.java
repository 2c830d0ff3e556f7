/*
 * Declares one method that accepts an Sms and may throw any Exception.
 */
package com.sun.jme.toolkit.jsr120.api;

public interface SmsRouter {
    public void routeSms(Sms m) throws Exception;
}
