/*
 * Keeps the bridges built by JavameServicesBridgeFactory in insertion order and starts or stops
 * all of them in that order.
 */
package com.sun.jme.toolkit.remoting.bridge;

import com.sun.jme.remoting.CommException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * Contains a list of {@link JavameServiceBridge} instances and starts and stops
 * them together.
 * This class is created by {@link JavameServicesBridgeFactory}.
 *  
 */
public final class JavameServicesBridge {
    
    private final List<JavameServiceBridge> serviceBridges = new LinkedList<JavameServiceBridge>();

    /**
     * Package-private, so only code in this package, such as the factory, can add bridges.
     */
    void addServiceBridge(final JavameServiceBridge jseServiceBridge) {
        serviceBridges.add(jseServiceBridge);
    }

    public void start() throws CommException {
        final Iterator<JavameServiceBridge> iterator = serviceBridges.iterator();
        while (iterator.hasNext()) {
            final JavameServiceBridge javameServiceBridge = iterator.next();
            // A CommException from one bridge ends the loop: later bridges stay unstarted while
            // earlier ones remain started.
            javameServiceBridge.start();
        }
    }

    public void stop() {
        final Iterator<JavameServiceBridge> iterator = serviceBridges.iterator();
        while (iterator.hasNext()) {
            final JavameServiceBridge javameServiceBridge = iterator.next();
            javameServiceBridge.stop();
        }
    }
}
