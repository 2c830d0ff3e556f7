package com.sun.jme.toolkit.bridge.cdcappmanager;

import com.sun.jme.remoting.CommException;
import com.sun.jme.services.cdcappmanager.CdcAppManagerService;
import com.sun.jme.toolkit.remoting.bridge.JavameServiceBridge;

/**
 * Publishes the device's CDC application manager, when it has one, in the device's object server.
 */
public final class CdcAppManagerBridge extends JavameServiceBridge {

    private CdcAppManagerAdapter adapter;
    private CdcAppManagerService service;

    public void start() throws CommException {
        jmeRemotingService.registerObjectStubClass(jmeServiceName, CdcAppManagerService.class);
        // A null reference means the device has no such service, and nothing is published.
        service = jmeRemotingService.getRemoteObjectReference(jmeServiceName, CdcAppManagerService.class);
        if (service != null) {
            adapter = new CdcAppManagerAdapter(service);
            objectServer.registerObject(adapter, jseServiceName);
            service.addCdcAppStateObserver(adapter);
        }
    }

    public void stop() {
        // The adapter is set only when start found the service, so service is not null here.
        if (adapter != null) {
            try {
                service.removeCdcAppStateObserver(adapter);
            } catch (CommException e) {
                // the device is gone
            }
            // The object is unpublished even when the device can no longer be reached.
            objectServer.unregisterObject(jseServiceName);
        }
    }
}
