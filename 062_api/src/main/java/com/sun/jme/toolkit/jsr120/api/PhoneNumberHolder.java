/*
 * Declares a getter and setter pair for a single phone-number string.
 */
package com.sun.jme.toolkit.jsr120.api;

public interface PhoneNumberHolder {
    public void setPhoneNumber(String msisdn);
    public String getPhoneNumber();
}
