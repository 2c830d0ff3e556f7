package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.deviceRegistry.api.DeviceState;

/**
 * Told by the {@link DeviceManagerConnector} of the device manager's registrations and device
 * states, and of the loss of the connection to it.
 */
public interface DeviceManagerListener {

    void deviceRegistered(int deviceId);

    void deviceUnregistered(int deviceId);

    /**
     * Called when the connection to the device manager is lost.
     */
    void managerDisconnected();

    void deviceStateChanged(int deviceId, DeviceState oldState, DeviceState newState);
}
