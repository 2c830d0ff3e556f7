package com.sun.jme.toolkit.deviceRegistry.api;

/**
 * Interface to maintain the state of devices and be notified if the state
 * changes
 */
public interface DeviceStateManager {
    
    /**
     * Changes state of a device. It can be unavailable, available, connected.
     * 
     * throws ise if the deviceId is unknown.
     */
    void setDeviceState( int deviceId, DeviceState state );
    
    /**
     * returns device state
     * @param deviceId of the device which the state should be retrieved.
     * @return deviceState of the device as requested by its id.
     * throws ise if the deviceId is unknown.
     */
    DeviceState getDeviceState( int deviceId );
    
    /**
     * Adds listener for the state changes. 
     * @param listener Device state listener.
     */
    void addDeviceStateListener( DeviceStateListener listener );
    
    /**
     * Removes listener for the state changes.
     * @param listener Device state listener to be removed.
     */
    void removeDeviceStateListener( DeviceStateListener listener );

}
