package com.sun.jme.toolkit.deviceadapter.genericdevice;

/**
 * Told when the connection to a device has ended.
 */
public interface DeviceConnectionListener {

    /**
     * Receives the connection that has just ended.
     */
    void connectionStopped(DeviceConnection connection);
}
