package com.sun.jme.toolkit.deviceRegistry.api;

/**
 * Interface for device registartion notification. Similar to DeviceRegistrationListener
 * interface but difined to break dependency on  cldc version of 
 * DeviceRegistartionListener  interface in swm. swm has to be 
 * statically typed to a method that is usable in cldc
 */
public interface DeviceRegistration{ 
    
    
     /** handler for device added
     * @param deviceId is the id of the device that was allocated
     */
    public void registeredDevice( int deviceId );
    
    
    /** handler for device removed
     * @param deviceId is the id of the device that was removed
     */
    public void unregisteredDevice( int deviceId );
   
}
