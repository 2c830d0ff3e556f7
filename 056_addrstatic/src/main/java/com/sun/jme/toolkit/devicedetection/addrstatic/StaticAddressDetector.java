package com.sun.jme.toolkit.devicedetection.addrstatic;

import com.sun.jme.toolkit.devicedetection.api.DeviceAddress;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddressManager;

import java.util.HashSet;
import java.util.Set;

/**
 * A detector for a fixed set of device addresses, which are registered with
 * the {@link DeviceAddressManager} on start and removed from it on stop.
 */
public final class StaticAddressDetector {

    private DeviceAddressManager deviceAddressManager;

    /**
     * Backed by a HashSet, so an address added twice is kept once and registered once on start;
     * set order, not insertion order, drives the start and stop loops.
     */
    private final Set<DeviceAddress> deviceAddresses = new HashSet<DeviceAddress>();

    public void setDeviceAddressManager(final DeviceAddressManager deviceAddressManager) {
        this.deviceAddressManager = deviceAddressManager;
    }

    public void addDeviceAddress(final DeviceAddress address) {
        deviceAddresses.add(address);
    }

    /**
     * Throws NullPointerException if no manager was set and at least one address exists; with no
     * addresses nothing is called.
     */
    public void start() {
        for (final DeviceAddress address : deviceAddresses) {
            deviceAddressManager.addDeviceAddress(address);
        }
    }

    /**
     * Removes the same set that start registered, so addresses added after start are also removed.
     */
    public void stop() {
        for (final DeviceAddress address : deviceAddresses) {
            deviceAddressManager.removeDeviceAddress(address);
        }
    }
}
