/*
 * Connects the device-side app-manager service to the host. start obtains a remote proxy, wraps it
 * in an AppManagerAdapter, publishes the adapter under the host service name and subscribes it to
 * the service's app-state events. stop undoes the subscription and the publication.
 */
package com.sun.jme.toolkit.bridge.midletmanager;

import com.sun.jme.remoting.CommException;
import com.sun.jme.services.appmanager.AppManagerService;
import com.sun.jme.toolkit.remoting.bridge.JavameServiceBridge;

public final class MidletManagerBridge extends JavameServiceBridge {

    private AppManagerAdapter midletManagerAdapter;
    private AppManagerService midletManagerJmeService;

    /**
     * The stub class must be registered before getRemoteObject asks for a proxy of that type; the
     * observer is added only after the adapter is published.
     */
    public void start() throws CommException {
        jmeRemotingService.registerObjectStubClass(jmeServiceName,
                AppManagerService.class);
        midletManagerJmeService =
                jmeRemotingService.getRemoteObject(
                jmeServiceName,
                AppManagerService.class);

        midletManagerAdapter =
                new AppManagerAdapter(midletManagerJmeService);
        objectServer.registerObject(midletManagerAdapter, jseServiceName);
        midletManagerJmeService.addAppStateObserver(midletManagerAdapter);
    }

    /**
     * A failed unsubscribe is ignored so that the adapter is still unregistered from the object
     * server.
     */
    public void stop() {
        try {
            midletManagerJmeService.removeAppStateObserver(midletManagerAdapter);
        } catch (CommException ce) {
        }
        objectServer.unregisterObject(jseServiceName);
    }
}
