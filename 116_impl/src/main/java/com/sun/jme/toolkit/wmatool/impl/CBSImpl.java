/*
 * Cell broadcast message addressed only by a destination port; SimpleMessage holds its text or
 * binary payload and builds addresses with the "cbs" scheme given here.
 */
package com.sun.jme.toolkit.wmatool.impl;

import com.sun.jme.toolkit.wmatool.api.CBS;

/**
 * Cell Broadcast Service Message
 */
public class CBSImpl extends SimpleMessage implements CBS {
    private int destinationPort;
    
    public CBSImpl() {}
    
    public void setDestinationPort(int port) {
        destinationPort = port;
    }
    
    public MessageType getMessageType() {
        return MessageType.CBS;
    }
    
    public int getDestinationPort() {
        return destinationPort;
    }
    
    public String getDestinationAddress() {
        return getAddress(null, destinationPort);
    }
    
    protected String getProtocol() {
        return "cbs";
    }
}
