package com.sun.jme.toolkit.devicedetection.api;

/**
 * Looks for devices of one type at the addresses the device address manager scans.
 */
public interface DeviceTypeDetector {

    /**
     * Probes the address; forceScan ignores what the detector remembers of it. Returns true when
     * a device of this type was found there.
     */
    boolean accept(DeviceAddress deviceAddress, boolean forceScan, DetectionProcessListener listener);

    /** Forgets the address, which is no longer scanned. */
    void remove(DeviceAddress deviceAddress);
}
