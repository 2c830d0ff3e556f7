/*
 * Holds the Java SE object server, the remoting service and the two service names that a concrete
 * bridge needs. JavameServiceBridgeFactory fills them through the final setters before any call to
 * start(), and JavameServicesBridge then calls start() and stop() on each bridge.
 */
package com.sun.jme.toolkit.remoting.bridge;

import com.sun.jme.remoting.CommException;
import com.sun.jme.toolkit.remoting.server.api.ObjectServer;

/**
 * This is base class for all jme service bridges, it stores common references and
 * implements setters.
 * 
 */
public abstract class JavameServiceBridge {
    protected ObjectServer objectServer;
    protected JavameRemotingService jmeRemotingService;
    protected String jmeServiceName;
    protected String jseServiceName;

    public final void setObjectServer(final ObjectServer objectServer) {
        this.objectServer = objectServer;
    }

    public final void setJmeRemotingService(final JavameRemotingService jmeRemotingService) {
        this.jmeRemotingService = jmeRemotingService;
    }

    public final void setJmeServiceName(final String jmeServiceName) {
        this.jmeServiceName = jmeServiceName;
    }

    public final void setJseServiceName(final String jseServiceName) {
        this.jseServiceName = jseServiceName;
    }

    public abstract void start() throws CommException;

    public abstract void stop();
}
