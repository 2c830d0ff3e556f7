package com.sun.jme.toolkit.deviceRegistry.api;

/** a server side interface to be implemented by an object that can launch 
 * runtimes and support device allocation/de-allocation
 * the registrationn listners may be notified of device allocation happening e.g. on
 * different machine
 */
public interface DeviceRegistrationManager 
    extends DeviceRegistration, RuntimeLauncherManager
{
    
    
    /**
     * Add listener for device registartion events.
     * @param l Device registartion listener
     */
    public void addDeviceManagerListener(DeviceRegistration l);
    
    
    /**
     * Removes listener for device registartion events.
     * @param l Device registartion listener
     */
     public void removeDeviceManagerListener(DeviceRegistration l);
   
}
