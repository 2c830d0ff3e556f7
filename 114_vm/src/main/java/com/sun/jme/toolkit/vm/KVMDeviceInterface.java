package com.sun.jme.toolkit.vm;

/**
 * Provides a bridge for KVM device specific environment to do some initialization/finalization
 *
 */
public interface KVMDeviceInterface {
    /**
     * Performs initialization of window system
     */
    void initializeWindowSystem();

    /**
     * Destroys resources allocated in {@link #initializeWindowSystem}.
     */
    void finalizeWindowSystem();
}
