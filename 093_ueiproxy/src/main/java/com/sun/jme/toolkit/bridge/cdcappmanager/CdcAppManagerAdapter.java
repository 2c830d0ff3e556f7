package com.sun.jme.toolkit.bridge.cdcappmanager;

import com.sun.jme.remoting.CommException;
import com.sun.jme.services.cdcappmanager.CdcAppManagerService;
import com.sun.jme.services.cdcappmanager.CdcAppStateObserver;
import com.sun.jme.toolkit.device.cdcappmanager.api.CdcAppEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's CDC application manager service as the toolkit's CdcAppManager; the service's
 * application events go on to the listeners.
 */
public class CdcAppManagerAdapter implements CdcAppManagerAdapterMBean, CdcAppStateObserver {

    private final CdcAppManagerService cdcAppManagerJmeService;
    /**
     * Listeners may be added or removed on any thread while an event is delivered; each event
     * reaches the listeners present when delivery began.
     */
    private final List<CdcAppEventListener> listeners = new CopyOnWriteArrayList<CdcAppEventListener>();

    public CdcAppManagerAdapter(CdcAppManagerService cdcAppManagerJmeService) {
        this.cdcAppManagerJmeService = cdcAppManagerJmeService;
    }

    public int startCdcApplication(String appName, String[] args, String[] properties) {
        try {
            return cdcAppManagerJmeService.startCdcApplication(appName, args, properties);
        } catch (CommException e) {
            // Only the message goes on; the CommException is not attached as cause.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * A listener that throws stops delivery to the listeners after it.
     */
    public void handleCdcAppEvent(String event) {
        for (CdcAppEventListener listener : listeners) {
            listener.handleCdcAppEvent(event);
        }
    }

    public void addCdcAppEventListener(CdcAppEventListener l) {
        listeners.add(l);
    }

    public void removeCdcAppEventListener(CdcAppEventListener l) {
        listeners.remove(l);
    }
}
