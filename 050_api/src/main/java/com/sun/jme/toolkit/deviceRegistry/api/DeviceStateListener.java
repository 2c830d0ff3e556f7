package com.sun.jme.toolkit.deviceRegistry.api;

/**
 * Callback interface called after the state of a device changes.
 */
public interface DeviceStateListener {
    
    /**
     * Callback fired when the state of a device changes. 
     * @param deviceId of the device fired the event.
     * @param oldState of the device before the state change.
     * @param newState of the device after the state change.
     */
    void stateChanged( int deviceId, DeviceState oldState, DeviceState newState );

}
