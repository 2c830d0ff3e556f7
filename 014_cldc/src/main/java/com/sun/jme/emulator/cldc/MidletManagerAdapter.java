package com.sun.jme.emulator.cldc;

import com.sun.jme.services.appmanager.AppManagerService;
import com.sun.jme.toolkit.bridge.midletmanager.AppManagerAdapter;
import com.sun.jme.toolkit.device.appmanager.AppManagerException;

import java.util.HashMap;
import java.util.Map;

import kdp.KDP;

/**
 * Keeps the debug proxy's application list in step with installs and removals, mapping storage ids
 * to debug proxy ids.
 */
public final class MidletManagerAdapter
        extends AppManagerAdapter {

    private KDP debugProxy;

    // storage id -> application id registered with the debug proxy
    private Map<Integer, Integer> ids = new HashMap<Integer, Integer>();

    private int lastId = -1;

    /**
     * Creates a new instance and sets the specified instance of
     * {@link AppManagerService} with which this adapter will interact.
     *
     * @param appManagerService a reference to an instance of
     *                          {@link AppManagerService}
     */
    public MidletManagerAdapter(AppManagerService appManagerService) {
        super(appManagerService);
    }

    public void setDebugProxy(final KDP debugProxy) {
        this.debugProxy = debugProxy;
    }

    /**
     * Resolves the application id from the specified application name.
     *
     * @param appName the application name to resolve the id against.
     *
     * @return an int representing the id of the application that corresponds to
     *         the specified name.
     *
     * @throws IllegalArgumentException if an application with the specified
     *                                  name cannot be found.
     * @throws AppManagerException      if an error occurs while retrieving
     *                                  application names and ids from
     *                                  the underlying device
     */
    private int getAppIdFromName(String appName)
            throws IllegalArgumentException, AppManagerException {
        String[] appNames = getStorageNames();
        int[] appIds = getStorageIds();

        // Assumes the name and id arrays are parallel, so index i in one matches index i in the
        // other.
        for (int i = 0, numOfApps = appNames.length; i < numOfApps; i++) {
            if (appNames[i].equals(appName)) {
                return appIds[i];
            }
        }

        throw new IllegalArgumentException("Application " + appName + " not found.");
    }

    protected void installingMidlet(String url) {
        // Holds the debug proxy id until midletInstalled pairs it with the storage id; a later
        // install overwrites it.
        lastId = debugProxy.addApplication(url);
    }

    protected void midletInstalled(String midletName, int id) {
        // Only stores a pair once an install has gone through installingMidlet; the -1 starting
        // value skips the mapping.
        if (lastId != -1) {
            ids.put(id, lastId);
        }
    }

    protected void midletRemoved(int id) {
        // Storage ids with no recorded debug proxy id are ignored, and the entry stays in the map
        // after removal.
        Integer debugProxyId = ids.get(id);
        if (debugProxyId != null) {
            debugProxy.removeApplication(debugProxyId);
        }
    }

    /**
     * A name that cannot be resolved, or a failure while reading storage, ends the call without
     * touching the debug proxy.
     */
    protected void midletRemoved(String storageName) {
    int id = -1;
    try {
    id = getAppIdFromName(storageName);
    } catch (Exception e) {
    // that app was not found
    return;
         }
         Integer debugProxyId = ids.get(id);
         if (debugProxyId != null) {
             debugProxy.removeApplication(debugProxyId);
         }
     }
}
