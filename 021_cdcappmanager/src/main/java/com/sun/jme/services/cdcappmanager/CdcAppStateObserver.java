package com.sun.jme.services.cdcappmanager;

/**
 * This interface represents the observer for CDC apps
 */
public interface CdcAppStateObserver {
    /**
     * Receive a CDC app event.
     *
     * @param event   An event
     *
     * @throws com.sun.jme.remoting.CommException if communication problems
     * occur during invocation of remote object method or due
     * to RMI registration problem with local object
     */
    void handleCdcAppEvent(String event) throws com.sun.jme.remoting.CommException;
}
