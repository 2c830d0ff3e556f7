package com.sun.jme.toolkit.deviceRegistry.client;

import com.sun.jme.toolkit.deviceRegistry.api.DeviceRegistration;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Register a device.
 */
public class DeviceRegistrator2 {

    /** The connection to the manager. */
    private transient ObjectServerConnection deviceManagerConnection;

    /** The configure device ID holder. */
    private transient AtomicInteger deviceIdHolder;

    /** The registration */
    private transient DeviceRegistration deviceRegistration;

    /**
     * Sets the connection to the device manager. Dependency injection
     * @param deviceManagerConnection the connection to the device manager
     */
    public void setDeviceManagerConnection(
            final ObjectServerConnection deviceManagerConnection) {
        this.deviceManagerConnection = deviceManagerConnection;
    }

    /**
     * Sets the device ID holder. Dependency injection
     * @param deviceIdHolder the holder configured
     */
    public void setDeviceIdHolder(final AtomicInteger deviceIdHolder) {
        this.deviceIdHolder = deviceIdHolder;
    }

    /**
     * Start up: find the registration manager and fill it in.
     * @exception Exception if the registration manager cannot be looked up
     */
    public void start() throws Exception {
        // Take the manager
        deviceRegistration =
                deviceManagerConnection.findObject(DeviceRegistration.class,
                "DeviceRegistrationManager");
        // A failed lookup is turned into an exception here so start aborts before any device is
        // registered.
        if (deviceRegistration == null) {
            throw new IllegalStateException("Cannot find DeviceRegistrationManager in"
                    + " device manager, cannot start!");
        }

        // Register the device
        deviceRegistration.registeredDevice(deviceIdHolder.get());
    }

    /**
     * Stop, unregister the device
     */
    public void stop() {
        // Skips stop when start never found the registration manager, or when stop has already
        // run, so the device is unregistered at most once per start.
        if (deviceRegistration == null) {
            return;
        }
        
        // The ID is read again at stop, so the holder must still contain the same ID that was
        // registered in start.
        deviceRegistration.unregisteredDevice(deviceIdHolder.get());
        // Clearing the reference makes a repeated stop call a no-op.
        deviceRegistration = null;
    }
}
