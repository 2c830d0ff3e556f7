/*
 * Operations for managing MIDlet suites: installing from a descriptor URL, running, stopping,
 * pausing, resuming and removing them, listing installed applications and storages, reading a
 * suite's state, and registering observers of state changes. Every method declares CommException.
 * installMIDletSuite, executeMIDletSuite and launchAutotester also declare
 * InstallServiceException, which is a subclass of AppManagerServiceException.
 * AppManagerServiceSkeleton decodes incoming calls, invokes these methods on its local object, and
 * writes back either the result or the exception.
 */
package com.sun.jme.services.appmanager;

import com.sun.jme.remoting.CommException;

public interface AppManagerService
{
    int installMIDletSuite(String descrUrl, boolean useAutotester)
        throws CommException, InstallServiceException,
            AppManagerServiceException;

    void installMIDletSuite(String urlJad, boolean forceUpdate,
            String suiteName)
        throws CommException, InstallServiceException,
            AppManagerServiceException;

    /**
     * When called through the skeleton, a null return goes out as length -1, so null and an empty
     * array stay distinguishable.
     */
    byte[] getMIDletSuitesDescrs()
        throws CommException;

    void runMIDletSuite(String suiteName, String class_name, String argv,
           int flags)
        throws CommException, AppManagerServiceException;

    void runMIDletSuite(String midletName, String storageName, int flags)
        throws CommException, AppManagerServiceException;

    void stopMIDletSuite(int suiteId, String className)
        throws CommException, AppManagerServiceException;

    void stopMIDletSuite(String midletName, String className, String storageName)
        throws CommException, AppManagerServiceException;

    void pauseMIDletSuite(String midletName, String className, String storageName)
        throws CommException, AppManagerServiceException;

    void resumeMIDletSuite(String midletName, String className, String storageName)
        throws CommException, AppManagerServiceException;

    void removeMIDletSuite(String midletName, String storageName)
        throws CommException, AppManagerServiceException;

    void removeMIDletSuite(int suiteId)
        throws CommException, AppManagerServiceException;

    int executeMIDletSuite(String descrUrl, boolean useAutotester, 
            String suiteName, boolean async, int flags)
        throws CommException, InstallServiceException,
            AppManagerServiceException;

    String[] getInstalledAppList()
        throws CommException, AppManagerServiceException;

    String[] getStorageNames()
        throws CommException, AppManagerServiceException;
        
    int[] getStorageIds()
        throws CommException, AppManagerServiceException;

    void launchAutotester(String script, String storageName)
        throws CommException, InstallServiceException,
            AppManagerServiceException;

    int getAppState(int suiteId)
        throws CommException, AppManagerServiceException;

    /**
     * Through the skeleton, the observer arrives as an AppStateObserverStub produced by the stub
     * registry from the caller's int id.
     */
    void addAppStateObserver(AppStateObserver observer)
        throws CommException;

    void removeAppStateObserver(AppStateObserver observer)
        throws CommException;
    
}
