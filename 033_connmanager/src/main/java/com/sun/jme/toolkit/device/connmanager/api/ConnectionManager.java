package com.sun.jme.toolkit.device.connmanager.api;

/**
 * Manages the connection to the device.
 */
public interface ConnectionManager {

    /**
     * Initializes the connection, if needed.
     *
     * @throws ConnectionException if the connection can't be initialized
     */
    void initializeConnection() throws ConnectionException;

    /**
     * @throws ConnectionException if the connection has been lost
     */
    void checkConnection() throws ConnectionException;
}
