package com.sun.jme.services.utilmanager;

import com.sun.jme.remoting.CommException;

/**
 * Told when a utility instance changes its state.
 */
public interface UtilityStateObserver {

    /**
     * The skeleton answers only after this returns, so a slow observer delays the caller.
     */
    void notifyStateChanged(int instanceId, int state) throws CommException;
}
