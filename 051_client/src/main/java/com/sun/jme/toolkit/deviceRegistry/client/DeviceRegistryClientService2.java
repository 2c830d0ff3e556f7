package com.sun.jme.toolkit.deviceRegistry.client;

import com.sun.jme.toolkit.deviceRegistry.api.DeviceManager;
import com.sun.jme.toolkit.deviceRegistry.api.RegistrationData;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * Obtains a device ID from the device manager and holds it as its own value.
 */
public class DeviceRegistryClientService2 extends AtomicInteger {

    /** Registration logString for log4j.properties configuration. */
    private static final Logger LOGGER =
        Logger.getLogger(DeviceRegistryClientService2.class);

    /** The connection to the device manager for configuration. */
    private ObjectServerConnection deviceManagerConnection;

    /** The device name for registration. */
    private String deviceName;

    /** The device manager obtained on start. */
    private transient DeviceManager deviceManager;

    /**
     * Set up connection to device manager. DI
     * @param   deviceManagerConnection the connection
     */
    public void setDeviceManagerConnection(
            final ObjectServerConnection deviceManagerConnection) {
        this.deviceManagerConnection = deviceManagerConnection;
    }

    /**
     * Configuration property, device name. DI.
     * @param   deviceName the name
     */
    public void setDeviceName(final String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Register the client, set up as atomic integer.
     * @throws Exception if the device manager cannot be looked up
     */
    public void start() throws Exception {
        // Checked explicitly so a missing injection fails with a clear message instead of a null
        // pointer on the lookup below.
        if (deviceManagerConnection == null) {
            throw new IllegalStateException("deviceManagerConnection is not"
                    + " configured, cannot start");
        }
        // The manager is kept so stop can release the ID; stop treats a null manager as never
        // started.
        deviceManager =
            deviceManagerConnection.findObject(
                    DeviceManager.class,
                    "DeviceManager");

        set(deviceManager.allocateDeviceId(
                new RegistrationData(
                        deviceName,
                        null)));

        // Because this class is itself the AtomicInteger, injecting it as the ID holder elsewhere
        // exposes this ID, which stays 0 until this point.
        LOGGER.debug("Obtained device ID " + get()); 
    }

    /**
     * Unregister device, releasing the obtained device ID.
     */
    public void stop() {
        if (deviceManager == null) {
            return;
        }
        
	// The held value is not reset after release, so holders still read the released ID after stop.
	deviceManager.releaseDeviceId(get());
        LOGGER.debug("Released device ID " + get());
        deviceManager = null;
    }
}
