package com.sun.jme.toolkit.remoting.bridge;

import com.sun.jme.toolkit.remoting.server.api.ObjectServer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Factory that creates instances of specific subclasses of {@link JavameServiceBridge}
 * and maintains them. This factory is like entry point to bridge-side remoting
 * functionality. This class will aggregate all xServiceBridgeFactory objects and create
 * final JavameServicesBridge (containing all services objects).
 * 
 */
public final class JavameServicesBridgeFactory {
    /**
     * Not synchronized; adding or removing factories during createInstance throws
     * ConcurrentModificationException.
     */
    private final List<JavameRemotingBridgeFactory> serviceBridgeFactories = new LinkedList<JavameRemotingBridgeFactory>();

    public void addServiceBridgeFactory(final JavameRemotingBridgeFactory bridgeFactory) {
        serviceBridgeFactories.add(bridgeFactory);
    }

    /**
     * Removal uses equals, which for these factories is identity, and only the first match is
     * removed.
     */
    public void removeServiceBridgeFactory(final JavameRemotingBridgeFactory bridgeFactory) {
        serviceBridgeFactories.remove(bridgeFactory);
    }

    /**
     * Makes one bridge for each registered factory, in registration order. With no factories it
     * returns an empty set whose start() does nothing.
     */
    public JavameServicesBridge createInstance(final ObjectServer jseObjectServer,
            final JavameRemotingService jmeRemotingService) {
        final JavameServicesBridge servicesBridge = new JavameServicesBridge();
        final Iterator<JavameRemotingBridgeFactory> iterator = serviceBridgeFactories.iterator();
        while (iterator.hasNext()) {
            final JavameRemotingBridgeFactory jmeRemotingBridgeFactory = iterator.next();
            servicesBridge.addServiceBridge(jmeRemotingBridgeFactory.createInstance(jseObjectServer, jmeRemotingService));
        }
        return servicesBridge;
    }
}
