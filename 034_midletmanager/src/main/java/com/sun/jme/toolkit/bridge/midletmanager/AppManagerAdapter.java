/*
 * Exposes the remote app-manager service as a local AppManager: each operation forwards to the
 * AppManagerService proxy given at construction and translates its errors. Service exceptions
 * become the toolkit's wrapper exceptions, and CommException becomes an unchecked RuntimeException
 * carrying only the message. Install, execute and remove-by-id calls bracket the remote call with
 * protected hooks that do nothing here and can be overridden. The same object is the service's
 * AppStateObserver, so app and AMS events pushed by the service are relayed to every listener in
 * the shared list, in the order they were added.
 */
package com.sun.jme.toolkit.bridge.midletmanager;

import com.sun.jme.remoting.CommException;
import com.sun.jme.services.appmanager.AppManagerService;
import com.sun.jme.services.appmanager.AppManagerServiceException;
import com.sun.jme.services.appmanager.AppStateObserver;
import com.sun.jme.services.appmanager.InstallServiceException;
import com.sun.jme.toolkit.device.appmanager.AppManagerException;
import com.sun.jme.toolkit.device.appmanager.InstallException;
import com.sun.jme.toolkit.device.appmanager.api.AppEventListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class AppManagerAdapter
    implements AppManagerAdapterMBean, AppStateObserver
{
    private final static Logger LOGGER =
        Logger.getLogger(AppManagerAdapter.class);
    /**
     * Remote proxy that every operation goes through; it is final, so an adapter stays bound to
     * one service for its whole life.
     */
    private final AppManagerService appManagerJmeService;
    /**
     * Listeners are called in the order they were added; duplicates are kept, so a listener added
     * twice is called twice per event, and removeAppEventListener drops only its first copy.
     */
    private List<AppEventListener>  listeners =
        new ArrayList<AppEventListener>();

    public AppManagerAdapter(AppManagerService appManagerJmeService) {
        this.appManagerJmeService = appManagerJmeService;
    }

    /**
     * Returns the id the service assigns to the new suite; the suite URL is what the hooks receive
     * as displayName.
     */
    public final int installMIDletSuite(String url, boolean deleteIfExists)
        throws InstallException, AppManagerException
    {
        try {
            // The hook runs before any remote work, so an exception thrown by an override aborts
            // the install before the service is called.
            installingMidlet(url);
            int appId =
                    appManagerJmeService.installMIDletSuite(url, deleteIfExists);
            // Reached only if the remote install returns normally, so a failed install leaves
            // installingMidlet called without a matching midletInstalled.
            midletInstalled(url, appId);
            return appId;
        } catch (InstallServiceException e) {
            throw new WrapperInstallException(e);
        } catch (AppManagerServiceException e) {
            throw new WrapperAppManagerException(e);
        } catch (CommException e) {
            // Only the message survives; the CommException's type and stack trace are dropped, and
            // callers get an unchecked exception that is not in the throws clause.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * The service returns no id for this variant, so the post-install hook receives 0 in place of
     * a suite id and overrides should not rely on it.
     */
    public final void installMIDletSuite(String url, boolean force, String storageName) 
        throws InstallException, AppManagerException {
        try {
            installingMidlet(url);
            appManagerJmeService.
                installMIDletSuite(url, force, storageName);
            midletInstalled(url, 0);
        } catch (InstallServiceException e) {
            throw new WrapperInstallException(e);
        } catch (AppManagerServiceException e) {
            throw new WrapperAppManagerException(e);
        } catch (CommException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Run, stop, pause and resume fire no hooks; they only forward the call and translate errors.
     */
    public final void runMIDletSuite(String vendor, String name, String midlet, int storageId)
        throws AppManagerException
    {
        try {
            appManagerJmeService.runMIDletSuite(vendor, name, midlet, storageId);
        } catch (AppManagerServiceException e) {
            throw new WrapperAppManagerException(e);
        } catch (CommException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public final void runMIDletSuite(String vendor, String name, int storageId)
        throws AppManagerException
    {
        try {
            appManagerJmeService.runMIDletSuite(vendor, name, storageId);
        } catch (AppManagerServiceException e) {
            throw new WrapperAppManagerException(e);
        } catch (CommException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Unlike the other forwarding methods, this one catches only CommException.
     */
    public byte[] getMIDletSuitesDescrs()
        throws AppManagerException
    {
        try {
            return appManagerJmeService.getMIDletSuitesDescrs();
        } catch (CommException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public final void stopMIDletSuite(String vendor, String name, String midlet)
        throws AppManagerException
    {
        try {
            appManagerJmeService.stopMIDletSuite(vendor, name, midlet);
        } catch (AppManagerServiceException e) {
            throw new WrapperAppManagerException(e);
        } catch (CommException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public void pauseMIDletSuite(String vendor, String name, String midlet)
        throws AppManagerException
    {
        try {
            appManagerJmeService.pauseMIDletSuite(vendor, name, midlet);
        } catch (AppManagerServiceException e) {
            throw new WrapperAppManagerException(e);
        } catch (CommException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public void resumeMIDletSuite(String vendor, String name, String midlet)
        throws AppManagerException
    {
        try {
            appManagerJmeService.resumeMIDletSuite(vendor, name, midlet);
        } catch (AppManagerServiceException e) {
            throw new WrapperAppManagerException(e);
        } catch (CommException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Identifies the target by app id and display name instead of by vendor, name and MIDlet.
     */
    public void stopMIDletSuite(int appId, String displayName)
        throws AppManagerException
    {
        try {
            appManagerJmeService.stopMIDletSuite(appId, displayName);
        } catch (AppManagerServiceException e) {
            throw new WrapperAppManagerException(e);
        } catch (CommException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public final void removeMIDletSuite(String vendor, String name)
        throws AppManagerException
    {
        try {
            appManagerJmeService.removeMIDletSuite(vendor, name);
        } catch (AppManagerServiceException e) {
            throw new WrapperAppManagerException(e);
        } catch (CommException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * midletRemoved is also reached from handleAppEvent on a removal event, so overrides should
     * tolerate being called more than once for the same id.
     */
    public final void removeMIDletSuite(int appId)
        throws AppManagerException
    {
        try {
            removingMidlet(appId);
            appManagerJmeService.removeMIDletSuite(appId);
            midletRemoved(appId);
        } catch (AppManagerServiceException e) {
            throw new WrapperAppManagerException(e);
        } catch (CommException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Uses the same hook bracketing and id return as the first installMIDletSuite; the other
     * arguments pass to the service unchanged.
     */
    public final int executeMIDletSuite(String url,
                                       boolean deleteIfExists,
                                       String autostartUrl,
                                       boolean keepJar,
                                       int storageId)
        throws InstallException, AppManagerException
    {
        try {
            installingMidlet(url);
            int appId = appManagerJmeService.executeMIDletSuite(url, deleteIfExists,
                                                       autostartUrl, keepJar,
                                                       storageId);
            midletInstalled(url, appId);
            return appId;
        } catch (InstallServiceException e) {
            throw new WrapperInstallException(e);
        } catch (AppManagerServiceException e) {
            throw new WrapperAppManagerException(e);
        } catch (CommException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public final String[] getInstalledAppList()
        throws AppManagerException
    {
        try {
            return appManagerJmeService.getInstalledAppList();
        } catch (AppManagerServiceException e) {
            throw new WrapperAppManagerException(e);
        } catch (CommException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public final String[] getStorageNames()
        throws AppManagerException
    {
        try {
            return appManagerJmeService.getStorageNames();
        } catch (AppManagerServiceException e) {
            throw new WrapperAppManagerException(e);
        } catch (CommException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public final int[] getStorageIds()
        throws AppManagerException
    {
        try {
            return appManagerJmeService.getStorageIds();
        } catch (AppManagerServiceException e) {
            throw new WrapperAppManagerException(e);
        } catch (CommException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * This call can fail with an install error as well as a general service error, so both are
     * translated the same way as in the install methods.
     */
    public final void launchAutotester(String host, String port)
        throws InstallException, AppManagerException
    {
        try {
            appManagerJmeService.launchAutotester(host, port);
        } catch (InstallServiceException e) {
            throw new WrapperInstallException(e);
        } catch (AppManagerServiceException e) {
            throw new WrapperAppManagerException(e);
        } catch (CommException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Returns the service's state code for appId unchanged; no mapping to another type is done
     * here.
     */
    public final int getAppState(int appId)
            throws AppManagerException
    {
        try {
            return appManagerJmeService.getAppState(appId);
        } catch (AppManagerServiceException e) {
            throw new WrapperAppManagerException(e);
        } catch (CommException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Called by the service in its AppStateObserver role. The removal hook runs before any
     * listener is notified. Listeners are called one at a time on the calling thread, so if one
     * throws, the exception propagates and the later listeners miss the event.
     */
    public final void handleAppEvent(int appId,
            String name, int event)
    throws CommException {
        // event 513 means the suite has been removed
        if (event == 513) {
            midletRemoved(appId);
        }
        for (AppEventListener listener : listeners) {
            LOGGER.debug("Going to invoke handleAppEvent on listener " + listener);
            listener.handleAppEvent(appId,
                                    name,
                                    event);
            LOGGER.debug("Invoke handleAppEvent on listener " + listener);
        }
    }

    /**
     * Relays an AMS-wide event with the suites payload passed straight to each listener; unlike
     * handleAppEvent, no hook runs for any event code.
     */
    public void handleAmsEvent(byte [] suites, int event)
    throws CommException {
        for (AppEventListener listener : listeners) {
            LOGGER.debug("Going to invoke handleAmsEvent on listener " + listener);
            listener.handleAmsEvent(suites, event);
            LOGGER.debug("Invoke handleAmsEvent on listener " + listener);
        }
    }

    public final void addAppEventListener(AppEventListener listener) {
        listeners.add(listener);
    }

    public final void removeAppEventListener(AppEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Empty hooks for subclasses; the install hooks receive the suite URL as displayName.
     */
    protected void installingMidlet(String displayName) {}
    protected void midletInstalled(String displayName, int appId) {}
    protected void removingMidlet(int appId) {}
    protected void midletRemoved(int appId) {}
    protected void removingMidlet(String displayName) {}
    protected void midletRemoved(String displayName) {}
}
