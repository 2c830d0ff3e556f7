package com.sun.jme.toolkit.devicedetection.api;

/**
 * Told of changes of the address set; the count is the address's reference count after the
 * change, so a removal with count 0 means the address is gone.
 */
public interface DeviceAddressListener {

    void deviceAddressAdded(DeviceAddress deviceAddress, int refCount);

    /**
     * In DeviceAddressManagerImpl, at count 0 the detectors have already forgotten the address.
     */
    void deviceAddressRemoved(DeviceAddress deviceAddress, int refCount);
}
