package com.sun.jme.toolkit.deviceRegistry.api;

import java.io.Serializable;

/**
 * Class representing the state of a device.
 * RegistrationData register device with possible properties connected
 * provisioned etc. this one is for the current state.
 * For manageability reasons only certain values are possible.
 * DeviceState should command a device to enter certain state.
 * at the moment only
 *        device manager
 * is expected to be able to execute this and device  allocation server can be 
 * a listener for device status updates
 */
public class DeviceState implements Serializable{
    
    /** device state name */
    private final String name; 
    
    /** boolean displaying if the the device is to be controlled by the application */
    private final boolean available; 
    /** hold flags showing the state of the device.
     * the available flag is required to denote that the device can be used.
     */
    
    /** boolean displaying if the the device is connected to the application */
    private final boolean connected;
    
    /** UNAVAILABLE state - device can not be used by configured applications */
    public static final DeviceState UNAVAILABLE = new DeviceState( "UNAVAILABLE", false, false );
    
    /** AVAILABLE state - device can be used by configured applications. 
     */
    public static final DeviceState AVAILABLE = new DeviceState( "AVAILABLE", true, false );
    
    /** CONNECTED state - device is is running configured applications
     */
    
    public static final DeviceState CONNECTED = new DeviceState( "CONNECTED" , true, true);
    
    /** unknown/don't care 
     */
    public static final DeviceState DEFAULT = AVAILABLE;
    
    /**
     * Protected so subclasses can add states. All three fields are final, so each instance is
     * immutable. Among the constants here, connected is never set without available.
     */
    protected DeviceState( String name, boolean available, boolean connected ) {
        this.name = name;
        this.available = available;
        this.connected = connected;
    }
    
    /** returns the name of the state */
    public final String getName() {
        return name;
    }
    
    /** returns true if the device can currently be allocated by Device
     * Allocation Server and false otherwise.
     */
    public final boolean isAvailable() {
        return available;
    }

    /** returns true if the device is provisioned and is started and false otherwise.
     
     */
    public final boolean isConnected() {
        return connected;
    }

    
    /**
     * Without an equals override, states compare by identity. DEFAULT is the same object as
     * AVAILABLE, so it prints "AVAILABLE" and matches AVAILABLE under ==.
     */
    @Override
    public String toString() {
        return name;
    }
            
 }
