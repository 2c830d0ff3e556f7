/*
 * Connects the device's app manager service to the local object server. start() gets a remote
 * AppManagerService stub, wraps it in a debug-aware MidletManagerAdapter, publishes the adapter
 * under the jse service name and subscribes it to app state changes. stop() undoes both steps.
 */
package com.sun.jme.emulator.cldc;

import com.sun.jme.remoting.CommException;
import com.sun.jme.services.appmanager.AppManagerService;
import com.sun.jme.toolkit.remoting.bridge.JavameServiceBridge;

import kdp.KDP;

public final class MidletManagerBridge
        extends JavameServiceBridge {

    private MidletManagerAdapter midletManagerAdapter;

    private AppManagerService midletManagerJmeService;

    private KDP debugProxy;

    public MidletManagerBridge() {
    }

    public void start()
            throws CommException {

        // The stub class is registered first so that getRemoteObject can return a proxy for this
        // name.
        jmeRemotingService.registerObjectStubClass(jmeServiceName, AppManagerService.class);
        midletManagerJmeService = jmeRemotingService.getRemoteObject(jmeServiceName, AppManagerService.class);
        midletManagerAdapter = new MidletManagerAdapter(midletManagerJmeService);
        midletManagerAdapter.setDebugProxy(debugProxy);
        objectServer.registerObject(midletManagerAdapter, jseServiceName);
        midletManagerJmeService.addAppStateObserver(midletManagerAdapter);
    }

    public void stop() {
        // A communication failure while unsubscribing is ignored so the adapter is still removed
        // from the object server.
        try {
            midletManagerJmeService.removeAppStateObserver(midletManagerAdapter);
        } catch (CommException ce) {
        }
        objectServer.unregisterObject(jseServiceName);
    }

    public void setDebugProxy(KDP debugProxy) {
        this.debugProxy = debugProxy;
    }
}
