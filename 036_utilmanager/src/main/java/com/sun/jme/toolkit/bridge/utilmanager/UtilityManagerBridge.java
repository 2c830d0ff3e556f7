package com.sun.jme.toolkit.bridge.utilmanager;

import com.sun.jme.remoting.CommException;
import com.sun.jme.services.utilmanager.UtilityManagerService;
import com.sun.jme.toolkit.remoting.bridge.JavameServiceBridge;

/**
 *  The bridge to start an UtilityManagerAdapter and register it with
 *  the ObjectServer.
 */
public final class UtilityManagerBridge extends JavameServiceBridge {
    private UtilityManagerAdapter utilityManagerAdapter;
    private UtilityManagerService utilityManagerJmeService;

    /**
     * Start the UtilityManagerBridge. Get a remote object reference for the
     * UtilityManager service from jme remoting client for service lookup. Create a
     * UtilityManagerAdapter around the remote object and register it with the
     * ObjectServer.
     * 
     * @throws CommException
     */
    public void start() throws CommException {
        // The stub class has to be registered before the remote reference is requested.
        jmeRemotingService.registerObjectStubClass(jmeServiceName, UtilityManagerService.class);
        utilityManagerJmeService = jmeRemotingService.getRemoteObjectReference(jmeServiceName, UtilityManagerService.class);
        if (utilityManagerJmeService != null) {
            utilityManagerAdapter = new UtilityManagerAdapter(utilityManagerJmeService);
            // The adapter is made visible in the ObjectServer before it starts observing, so a
            // notification never reaches an adapter that is not registered.
            objectServer.registerObject(utilityManagerAdapter, jseServiceName);
            //Add the new adapter as an observer of the remote objects notifications.
            utilityManagerJmeService.addUtilityStateObserver(utilityManagerAdapter);
        }
    }

    /**
     * Unregister the existing UtilityManagerAdapter.
     */
    public void stop() {
        if (utilityManagerAdapter != null) {
            try {
                // A communication failure while removing the observer is ignored, so the adapter
                // is still unregistered from the ObjectServer.
                utilityManagerJmeService.removeUtilityStateObserver(utilityManagerAdapter);
            } catch (CommException e) { }
            objectServer.unregisterObject(jseServiceName);
        }
    }
}
