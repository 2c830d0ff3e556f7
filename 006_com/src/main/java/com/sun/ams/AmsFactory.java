package com.sun.ams;

/**
 * Entry points for the AMS objects; each getter runs the trust check.
 */
public class AmsFactory {
    /**
     * Throws SecurityException when the caller fails the trust check.
     */
    public static AppInstaller getAppInstaller() throws SecurityException {
        return AppInstallerImpl.getInstance();
    }

    public static SuiteStoreManager getSuiteStoreManager() throws SecurityException {
        return SuiteStoreManagerImpl.getInstance();
    }

    /**
     * The one task manager is the extended one, so both factories hand out the same object.
     */
    public static TaskManager getTaskManager() throws UnsupportedServiceException, SecurityException {
        // Both factories return the extended task manager, so a listener set through either
        // applies to the same object.
        return AmsFactoryExt.getTaskManagerExt();
    }
}
