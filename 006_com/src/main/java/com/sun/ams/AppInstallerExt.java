/*
 * Installer API that takes a security domain along with the install URL.
 */
package com.sun.ams;

public interface AppInstallerExt {
    public SuiteInfo initialize(String url, AppInstallerProgressListener listener, String domain);
    public void start() throws SecurityException;
    public void cancel();
}
