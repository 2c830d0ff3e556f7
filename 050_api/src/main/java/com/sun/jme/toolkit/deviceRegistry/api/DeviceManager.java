package com.sun.jme.toolkit.deviceRegistry.api;

import java.io.File;

/**
 * DeviceManager is responsible for allocation of device Ids, allocation of device 
 * working directories, device finding. Objects implementing this interface must
 * work in two mode: as stand alone device manager and as a part of a Device 
 * Manager Server. In either case it must use the same directory structure 
 * described in the API. Classes or routines that use 
 * device IDs and device working directories must use just this interface. Thus 
 * it could be used in the standalone app or in a client that connects
 * remotely to a physical device Manager. 
 * 
 */
public interface DeviceManager {

     /** Name of the file that stores user system properties. */
    public static final String USER_SYSTEM_PROPERTIES_FILE_NAME =
                                              "user.system.properties";
        
    /**
     * Closes resources associated with the DeviceManger instace. 
     * After this call the DeviceManager instance is no longer usable.
     */
    public void closeDeviceManager();
    
    /** 
     * Allocates a new device ID for requested device name and platform 
     * (if the request was successfull). 
     * 
     * @param rdata RegistrationData structure containing the device name, platform
     * and static properties.
     * @return Unique ID of the allocated device.
     * @throws iae IllegalArgumentException if there is an device with the same
     * name and platform or prohibited value of a static property.
     */
    public int allocateDeviceId(RegistrationData rdata);
    
    /**
     * Removes deviceId and frees the reserved resources.
     * @param deviceId Device ID to be removed. 
     * @exception anfe AllocationNotFoundException if the device ID was not
     * allocated previously. 
     */
    public void releaseDeviceId(int deviceId);
        
    /**
     * Returns the array of registrations for all allocated devices. The
     * length of the array coincides with the number of allocated devices.
     * 
     * @return Array of device registrations.
     */
    public RegistrationData [] getDeviceRegistrations();
    
    
    /**
     * Returns registration data for the speicifed device Id. If this device ID 
     * is not allocation, the return value is null. 
     * 
     * @param deviceId Device Id to get registration for.
     * @return Retistration data for the requested device.
     */
    public RegistrationData getDeviceRegistration(int deviceId);
  
    /**
     * Updates registration data for the specified device. That is it stores the
     * data and calls all device registration listeners. If data with different
     * name is passed the call is ignored and no listener is notified. The same
     * is true for the case when data flag RegistrationData.ALLOCATED is not set.
     * THe only properties that are allowed to be changed are RegistrationData.STATUS
     * supporting the registration manager location and properties starting with
     * RegistrationData.PROP_LOC. All other properties will be ignored.
     * 
     * @param deviceId Device ID to be updated.
     * @param rdata New regestration data 
     */
     public void updateDeviceRegistration(int deviceId, RegistrationData rdata );
     
     
    /**
     * Returns the Id of the device with specified name and not specified platform 
     * and flag value. That is platform and flag can be any. 
     * If device is not found return -1.
     * 
     * @param deviceName the name of the device requested
     * 
     * @return Device Id of the found device. Return -1
     * if the device was not found
     */
    public int lookupDeviceId(String deviceName);
    
   /** parses a given directory to find allocated 
     * device there
     * @returns Device id allocated in the given directory
     * if there is no allocated device there
     * returns -1
     */
    public int lookupWorkDirDevice ( String dirName );
        
    /**
     * Returns device Ids of all devices with the specified name. If requested 
     * device is not found return zero length array.
     * 
     * @deviceName The name of the devices
     * @return device ids satisfying the search.
     */
    public int [] getDeviceIds(String deviceName);
        
    /**
     * Returns device Ids of allocated devices.
     * @return device ids satisfying the search.
     */
    public int [] getDeviceIds();
    
    /**
     * Returns the work directory for the device with the specified Id. If this
     * device ID is not allocation the returns null. If working directory is not
     * created, it will be created.
     * 
     * @param deviceId Unique device Id. 
     * @returns Working directory for this device 
     *
     */
    public File getDeviceWorkDirectory( int deviceId );
    
    /** 
     * Add listener for device registration events.
     * @param l Device registration listener
     */
    public void addDeviceRegistrationListener(DeviceRegistrationListener l);
    
    /**
     * Removes listener for device registration events.
     * @param l Device registration listener
     */
    public void removeDeviceRegistrationListener(DeviceRegistrationListener l);
    
    /** returns release directory, where
     * the files specific for a given release of devices with the same name are located.
     * (e.g. System property file for a release). 
     * For PDA manager usually there is only one device released
     * @returns Release directory
     */
    public File releaseDirectory();

   /** returns work directory where the devices should be allocated
     * This one is also the capture directory in the CapturePlayback case.
     */
    public File getWorkDirectory();
            
   /**
    * Returns System property for the current manager.
     * @param name Property name.
     * @return Property value.
     */
     public String getReleaseSystemProperty(String name);
}
