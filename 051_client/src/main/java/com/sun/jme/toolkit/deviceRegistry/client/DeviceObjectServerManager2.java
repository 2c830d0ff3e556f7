package com.sun.jme.toolkit.deviceRegistry.client;

import com.sun.jme.toolkit.remoting.server.api.ObjectServer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sets up DeviceObjectServer with a meaningful name, based on the
 * registered device id.
 */
public class DeviceObjectServerManager2 {

    /** The object server construct by dependency injection. */
    private ObjectServer objectServer;

    /** The configure device ID holder. */
    private AtomicInteger deviceIdHolder;

    /**
     * Sets the object server under management. Dependency injection
     * @param objectServer the object server
     */
    public void setObjectServer(final ObjectServer objectServer) {
        // Injected before start; start dereferences it without a null check, so start fails if
        // this setter was never called.
        this.objectServer = objectServer;
    }

    /**
     * Sets the device ID holder. Dependency injection
     * @param deviceIdHolder the holder configured
     */
    public void setDeviceIdHolder(final AtomicInteger deviceIdHolder) {
        this.deviceIdHolder = deviceIdHolder;
    }

    /**
     * Start up, set up name.
     */
    public void start() {
        // The name is read from the holder once, at start, so the device ID must already be
        // allocated; a later change to the holder does not rename the server.
        objectServer.setName("device-" + 
                deviceIdHolder.get());
    }
}
