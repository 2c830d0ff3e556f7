/*
 * Point-to-point text or binary message addressed by phone number and port; SimpleMessage keeps
 * the payload and size limits and builds "sms" address strings from these fields.
 */
package com.sun.jme.toolkit.wmatool.impl;

import com.sun.jme.toolkit.wmatool.api.SMS;

/**
 * SMS message
 */
public class SMSImpl extends SimpleMessage implements SMS {
    private String destinationPhoneNumber;
    private int destinationPort;
    
    public SMSImpl() {}
    
    public void setDestinationPhoneNumber(String phoneNumber) {
        destinationPhoneNumber = phoneNumber;
    }
    
    public void setDestinationPort(int port) {
        destinationPort = port;
    }
    
    public MessageType getMessageType() {
        return MessageType.SMS;
    }
    
    public String getDestinationPhoneNumber() {
        return destinationPhoneNumber;
    }
    
    public int getDestinationPort() {
        return destinationPort;
    }
    
    public String getDestinationAddress() {
        return getAddress(destinationPhoneNumber, destinationPort);
    }
    
    protected String getProtocol() {
        return "sms";
    }
}
