package com.sun.ams;

/**
 * Installs a suite from a JAD or JAR URL: initialize reads the descriptor, start installs in the
 * background and tells the listener when it ends.
 */
public interface AppInstaller {
    /**
     * Starts no install; start must follow, and the result reaches the listener given here.
     */
    public SuiteInfo initialize(String url, AppInstallerProgressListener listener);
    public SuiteInfo initialize(String url, AppInstallerProgressListener listener, boolean update);
    public SuiteInfo initialize(String url, byte[] authorizationKey, AppInstallerProgressListener listener);
    public SuiteInfo initialize(String jad, String jar, AppInstallerProgressListener listener);
    public SuiteInfo initialize(String jad, String jar, byte[] authorizationKey, AppInstallerProgressListener listener);
    /**
     * Throws UnsupportedServiceException where installing from an existing SuiteInfo is not
     * offered.
     */
    public SuiteInfo initialize(SuiteInfo si, AppInstallerProgressListener listener) throws UnsupportedServiceException;
    /**
     * Returns at once; the outcome arrives only through the listener passed to initialize.
     */
    public void start() throws SecurityException;
    public void cancel();
}
