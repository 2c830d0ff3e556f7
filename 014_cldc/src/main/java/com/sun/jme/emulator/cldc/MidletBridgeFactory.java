/*
 * Holds the settings a MidletManagerBridge needs and, once registered through create(), builds a
 * configured bridge for each object server and remoting service passed to createInstance. The
 * setters should run before create() and createInstance, because those methods read the fields
 * directly. destroy() withdraws the registration that create() made.
 */
package com.sun.jme.emulator.cldc;

import com.sun.jme.toolkit.remoting.bridge.JavameRemotingBridgeFactory;
import com.sun.jme.toolkit.remoting.bridge.JavameRemotingService;
import com.sun.jme.toolkit.remoting.bridge.JavameServiceBridge;
import com.sun.jme.toolkit.remoting.bridge.JavameServicesBridgeFactory;
import com.sun.jme.toolkit.remoting.server.api.ObjectServer;

import kdp.KDP;

public final class MidletBridgeFactory
        implements JavameRemotingBridgeFactory {

    private JavameServicesBridgeFactory jmeServicesBridgeFactory;

    private String jmeServiceName;

    private String jseServiceName;

    private KDP debugProxy;

    public MidletBridgeFactory() {
    }

    public void setJmeServicesBridgeFactory(JavameServicesBridgeFactory jmeServicesBridgeFactory) {
        this.jmeServicesBridgeFactory = jmeServicesBridgeFactory;
    }

    public void setJmeServiceName(String jmeServiceName) {
        this.jmeServiceName = jmeServiceName;
    }

    public void setDebugProxy(KDP debugProxy) {
        this.debugProxy = debugProxy;
    }

    public void setJseServiceName(String jseServiceName) {
        this.jseServiceName = jseServiceName;
    }

    /**
     * Registers this factory with the services bridge factory, so setJmeServicesBridgeFactory must
     * have been called first or this throws NullPointerException.
     */
    public void create() {
        jmeServicesBridgeFactory.addServiceBridgeFactory(this);
    }

    public void destroy() {
        jmeServicesBridgeFactory.removeServiceBridgeFactory(this);
    }

    /**
     * Each call returns a separate bridge. Field values are copied at call time, so a later setter
     * call affects only bridges created afterwards.
     */
    public JavameServiceBridge createInstance(ObjectServer objectServer, JavameRemotingService jmeRemotingService) {
        MidletManagerBridge instance = new MidletManagerBridge();
        instance.setDebugProxy(debugProxy);
        instance.setObjectServer(objectServer);
        instance.setJmeRemotingService(jmeRemotingService);
        instance.setJmeServiceName(jmeServiceName);
        instance.setJseServiceName(jseServiceName);
        return instance;
    }
}
