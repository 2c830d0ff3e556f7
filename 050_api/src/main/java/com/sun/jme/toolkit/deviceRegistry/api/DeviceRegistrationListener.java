package com.sun.jme.toolkit.deviceRegistry.api;

/** an interface for device allocation listeners
 */
public interface DeviceRegistrationListener {
     /** handler for device added
     * @param deviceId is the id of the device that was allocated
     */
    public void deviceRegistered( int deviceId );
    
    /** handler for device removed
     * @param deviceId is the id of the device that was removed
     */
    public void deviceUnregistered( int deviceId );
}
