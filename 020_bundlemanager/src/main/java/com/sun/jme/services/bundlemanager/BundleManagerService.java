/*
 * Declares the operations on installed bundles that can be called across the remoting layer. Each
 * bundle is addressed by a long id. The operations list, install by name, uninstall, query name,
 * symbolic name, state and system status, start, stop, and add or remove observers. Every method
 * declares CommException, so callers going through the stub must handle transport failure.
 */
package com.sun.jme.services.bundlemanager;

import com.sun.jme.remoting.CommException;

public interface BundleManagerService {

    public static final String NOT_FOUND = "NOT_FOUND";
    public static final int INVALID_ID = -1;
    public static final String NO_NAME = "NO_NAME";

    public long[] listInstalledBundles() throws CommException;
    public long installBundle(String name) throws CommException;
    public void uninstallBundle(long bundleId) throws CommException;
    public String getBundleName(long bundleId) throws CommException;
    public String getBundleSymbolicName(long bundleId) throws CommException;
    public int getBundleState(long bundleId) throws CommException;
    public boolean isSystemBundle(long bundleId) throws CommException;
    public void startBundle(long bundleId) throws CommException;
    public void stopBundle(long bundleId) throws CommException;
    public void addBundleStateObserver(BundleStateObserver obs) throws CommException;
    public void removeBundleStateObserver(BundleStateObserver obs) throws CommException;

}
