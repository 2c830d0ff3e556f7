package com.sun.jme.toolkit.deviceadapter.api;

/**
 * Serves the devices of one kind that the device manager lists under the adapter's name.
 */
public interface DeviceAdapter {

    /**
     * Throws when the device cannot be connected now; the message says why.
     */
    void connect(int deviceId, String[] connectArgs) throws DeviceNotAvailableException;

    DeviceProperties getDeviceProperties(int deviceId);

    int getJdwpPort(int deviceId);

    void stopEmulator(int deviceId);

    boolean isEmulatorRun(int deviceId);
}
