package com.sun.jme.toolkit.device.bundlemanager.api;

/**
 * Listen for changes of the bundles states. When a state change of
 * a managed bundle occurs, the interested parties register a listener
 * that gets notified in such case.
 */
public interface BundleStateListener {
    /**
     * Notify a change of the bundle state.
     * @param id the bundle's identifier.
     */
    void bundleStateChanged(long id);
}
