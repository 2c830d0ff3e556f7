package com.sun.ams;

/**
 * Read access to the suite store, and a listener for its changes.
 */
public interface SuiteStoreManager {
    /**
     * Vendor comes first, while AppManagerServiceImpl takes name then vendor; keep the order
     * straight at call sites.
     */
    public AppSuite getAppSuiteInfo(String vendorInfo, String suiteName);
    /**
     * flag bits: 1 installed suites, 2 library suites, 4 link suites
     */
    public SuiteInfo[] getSuites(int flags);
    public SuiteInfo getSuiteInfo(String vendorInfo, String name);
    public AppSuite[] getAppSuites();
    public LibSuite[] getLibSuites();
    public SuiteInfo[] getLinkSuites();
    /**
     * AppManagerServiceImpl registers itself here for installed and removed events.
     */
    public void setStatusListener(SuiteStoreListener ssl);
}
