package com.sun.jme.toolkit.device.bundlemanager.api;

/**
 * A Bundle is a unit of distributing, activating and updating a software component.
 * Therefore, the Bundle Manager provides functionality to manage Bundles running on
 * the device.
 */
public interface BundleManager {

    /**
     * Identifier that does not denote any valid bundle.
     */
    public static final long INVALID_ID = -1;

    /**
     * Get the identifiers of all installed bundles.
     *
     * @return an array containing the identifiers of all the bundles that
     *         are installed on the device at the moment this method is called.
     */
    long[] listInstalledBundles();

    /**
     * Install a bundle at the given URL.
     *
     * @param url the URL that points to the bundle's jar file.
     * @return the Bundle Manager assigned identifier of the bundle or INVALID_ID if
     *         the installation failed.
     */
    long installBundle(String url);

    /**
     * Uninstall a bundle with given identifier.
     *
     * @param id the bundle's identifier
     */
    void uninstallBundle(long id);


    /**
     * Get the name of a bundle with given id. This method returns the bundle's name.
     * The name of the bundle is specified in the bundle's manifest file by the
     * <code>Bundle-Name</code> attribute.
     *
     * @param id the bundle's identifier.
     * @return the bundle name
     *
     * @see #getBundleSymbolicName
     */
    String getBundleName(long id);

    /**
     * Get the symbolic name of a bundle with given id. This method returns the
     * bundle's symbolic name. The symbolic name of the bundle is specified in the
     * bundle's manifest file by the <code>Bundle-SymbolicName</code> attribute.
     *
     * @param id the bundle's identifier.
     * @return the bundle's symbolic name.
     *
     * @see #getBundleName
     */
    String getBundleSymbolicName(long id);

        /**
     * Get the state of the bundle with given id.
     *
     * @param id the bundle's identifier.
     * @return the bundle's state.
     * @see BundleState
     */
    int getBundleState(long id);

    /**
     * Check whether this is the system bundle. The system bundle corresponds to the
     * bundle management implementation itself and may thus be treated specially in
     * some contexts.
     *
     * @param id the bundle's identifier.
     * @return true for the system bundle, false for all other bundles.
     */
    boolean isSystemBundle(long id);

    /**
     * Start the bundle with given id.
     *
     * @param id the bundle's identifier.
     */
    void startBundle(long id);

    /**
     * Stop the bundle with given id.
     *
     * @param id the bundle's identifier.
     */
    void stopBundle(long id);

    /**
     * Subscribe for changes of the bundles states. The listener object will be notified
     * of changes to the state of the managed bundles.
     *
     * @see BundleStateListener
     */
    void addBundleStateListener(BundleStateListener listener);

    /**
     * Remove a subscribed listener. That is, the previously subscribed listener
     * object won't be notified further on changes to managed bundles.
     *
     * @see BundleStateListener
     */
    void removeBundleStateListener(BundleStateListener listener);
}
