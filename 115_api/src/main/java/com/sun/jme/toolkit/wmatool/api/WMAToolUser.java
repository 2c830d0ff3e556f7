package com.sun.jme.toolkit.wmatool.api;

/**
 * An interface that should be implemented by classes that are currently using
 * a WMATool.
 */
public interface WMAToolUser {
    /**
     * Called when the phoneNumber has been changed.
     * @param phoneNumberUsed The new phoneNumber that is used.
     */
    public void phoneNumberChanged(String phoneNumberUsed);
    
    /**
     * Called when the connection to the server is lost.
     */
    public void connectionLost();
}
