package com.sun.jme.toolkit.bridge.connmanager;

import com.sun.jme.services.connmanager.ConnectionManagerService;
import com.sun.jme.toolkit.remoting.bridge.JavameServiceBridge;

/**
 * A simple bridge that connects the {@link ConnectionManagerAdapter} and the
 * com.sun.jme.services.connmanager.ConnectionManagerService service.
 */
public final class ConnectionManagerBridge extends JavameServiceBridge {

    /**
     * Starts listening and accepting calls, effectively make the JSE service
     * interface available.
     */
    public void start() {
        // register the javame service stub for this bridge
        jmeRemotingService.registerObjectStubClass(
                jmeServiceName, ConnectionManagerService.class);

        // The adapter takes its stub lazily, so creating it here does not contact the remote
        // service.
        final ConnectionManagerAdapter adapter = 
            new ConnectionManagerAdapter(jmeRemotingService, jmeServiceName);
        
        // register adapter and make it available
        objectServer.registerObject(adapter, jseServiceName);            
    }

    /**
     * Stops everything by unregistering the adapter from the object server.
     */
    public void stop() {
        // Only the adapter registration is undone. The stub class registered in start stays
        // registered.
        objectServer.unregisterObject(jseServiceName);
    }
}
