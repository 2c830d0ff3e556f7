package com.sun.jme.toolkit.devicedetection.api;

/**
 * The set of device addresses that are periodically scanned for devices. Each address is
 * reference counted: it stays in the set until it has been removed as often as it was added.
 */
public interface DeviceAddressManager {

    /** Adds the address, or raises its count; returns the new count. */
    int addDeviceAddress(DeviceAddress deviceAddress);

    /** Lowers the address's count, dropping it at 0; returns the new count. */
    int removeDeviceAddress(DeviceAddress deviceAddress);

    /** The address's count, 0 for an unknown address. */
    int getRefCount(DeviceAddress deviceAddress);

    /** The addresses of the given type ({@link DeviceAddress} for all). */
    DeviceAddress[] getDeviceAddresses(Class<? extends DeviceAddress> type);

    /**
     * Same as getDeviceAddresses(DeviceAddress.class).
     */
    DeviceAddress[] getDeviceAddresses();

    /**
     * The listener is told of every later add and remove, with the new count.
     */
    void addDeviceAddressListener(DeviceAddressListener listener);
}
