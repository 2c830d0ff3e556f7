/*
 * Builds and runs the set of service bridges. start() asks the factory for a JavameServicesBridge
 * bound to the object server and the remoting service, then starts it. stop() stops that bridge
 * and drops the reference.
 */
package com.sun.jme.toolkit.remoting.bridge;

import com.sun.jme.toolkit.remoting.server.api.ObjectServer;

/**
 * This class represents manager that creates a JavameServicesBridge. Call
 * {@link #start()} to create bridges and {@link #stop()} to
 * terminate everything.
 * 
 *  
 */
public class JavameServicesManager {
    // configuration
    private JavameServicesBridgeFactory javameServicesBridgeFactory;
    private JavameRemotingService javameRemotingService;
    private ObjectServer objectServer;

    // internal state
    private JavameServicesBridge javameServicesBridge;

    public void setJavameRemotingService(final JavameRemotingService javameRemotingService) {
        this.javameRemotingService = javameRemotingService;
    }

    public void setObjectServer(final ObjectServer objectServer) {
        this.objectServer = objectServer;
    }

    public void setJavameServicesBridgeFactory(final JavameServicesBridgeFactory javameServicesBridgeFactory) {
        this.javameServicesBridgeFactory = javameServicesBridgeFactory;
    }

    public void start() throws Exception {        
        // With no remoting service, no bridges are built, and stop() then returns at once because
        // the bridge field stays null.
        if (javameRemotingService == null) {
            return;
        }

        javameServicesBridge = javameServicesBridgeFactory.createInstance(objectServer, javameRemotingService);
        javameServicesBridge.start();
    }

    public void stop() {
        if (javameServicesBridge == null) {
            return;
        }

        javameServicesBridge.stop();
        // Clearing the field makes a repeated stop() do nothing.
        javameServicesBridge = null;
    }
}
