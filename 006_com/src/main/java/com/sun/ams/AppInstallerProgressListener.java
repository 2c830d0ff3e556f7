package com.sun.ams;

/**
 * Told when a started installation ends.
 */
public interface AppInstallerProgressListener {
    /**
     * @param suite the suite being installed
     * @param error null when the suite is installed, else why it is not
     */
    public void notifyInstallFinished(SuiteInfo suite, String error);
}
