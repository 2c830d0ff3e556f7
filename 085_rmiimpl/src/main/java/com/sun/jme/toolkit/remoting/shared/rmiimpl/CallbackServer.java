package com.sun.jme.toolkit.remoting.shared.rmiimpl;

import com.sun.jme.toolkit.remoting.client.api.CallbackRegistration;

/**
 * Registers listeners of remote clients on the objects of an object server. Calls of a
 * registered listener reach the client as {@link CallbackNotification}s of this server.
 */
public interface CallbackServer {

    /**
     * Attaches a listener of the given interface to the named object through the registration,
     * and returns the callback id that the notifications carry.
     */
    long registerCallback(String objectName, Class listenerInterface, CallbackRegistration registration)
            throws Exception;

    /**
     * Takes an id that registerCallback returned and detaches the listener attached under it.
     */
    void unregisterCallback(long callbackId) throws Exception;
}
