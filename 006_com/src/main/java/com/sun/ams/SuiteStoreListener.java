package com.sun.ams;

/**
 * Told of suites installed into and removed from the suite store.
 */
public interface SuiteStoreListener {
    public void notifySuiteInstalled(AppSuite suite);
    /**
     * The suite is already gone, so calls that read its properties may throw.
     */
    public void notifySuiteRemoved(AppSuite suite);
}
