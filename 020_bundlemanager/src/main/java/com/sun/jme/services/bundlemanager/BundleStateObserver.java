/*
 * Callback that receives the id of a bundle an event concerns.
 */
package com.sun.jme.services.bundlemanager;

import com.sun.jme.remoting.CommException;

public interface BundleStateObserver {

    public void handleBundleEvent(long bundleId) throws CommException;
    
}
