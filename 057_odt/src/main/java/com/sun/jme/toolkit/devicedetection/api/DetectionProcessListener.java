package com.sun.jme.toolkit.devicedetection.api;

/**
 * Receives the reports of a device detection; src names the detector.
 */
public interface DetectionProcessListener {

    /**
     * Each report concerns one address; level sets how detailed msg is.
     */
    void reportProgress(DeviceAddress deviceAddress, VerbosityLevel level, String src, String msg);

    void reportSuccess(DeviceAddress deviceAddress, VerbosityLevel level, String src, String msg);

    void reportFailure(DeviceAddress deviceAddress, VerbosityLevel level, String src, String msg);
}
