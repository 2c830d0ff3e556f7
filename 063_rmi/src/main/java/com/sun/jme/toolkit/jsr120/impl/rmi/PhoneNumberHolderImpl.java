/*
 * Keeps one phone number string, returned unchanged by getPhoneNumber.
 */
package com.sun.jme.toolkit.jsr120.impl.rmi;

public class PhoneNumberHolderImpl implements PhoneNumberHolderImplMBean {

    /**
     * Stays null until setPhoneNumber is first called.
     */
    private String phoneNumber;

    @Override
    public void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
