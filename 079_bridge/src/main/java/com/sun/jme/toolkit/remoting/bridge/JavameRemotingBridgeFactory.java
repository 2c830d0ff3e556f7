package com.sun.jme.toolkit.remoting.bridge;

import com.sun.jme.toolkit.remoting.server.api.ObjectServer;

/**
 * This interface represents common interface for factories that will be used to create 
 * instances of specific subclasses of {@link JavameServiceBridge} related to given 
 * {@link com.sun.jme.toolkit.remoting.server.api.ObjectServer}.
 * 
 */
public interface JavameRemotingBridgeFactory {
    /**
     * Called once per bridge set; the returned bridge is not started yet, the caller starts it
     * through JavameServicesBridge.
     */
    public abstract JavameServiceBridge createInstance(ObjectServer jseObjectServer,
            JavameRemotingService jmeRemotingService);
}
