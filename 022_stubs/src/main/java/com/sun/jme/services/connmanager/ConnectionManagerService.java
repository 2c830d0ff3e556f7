package com.sun.jme.services.connmanager;

import com.sun.jme.remoting.CommException;

/**
 * Remote connection manager of the Java ME side.
 */
public interface ConnectionManagerService
{
    /**
     * A JmeConnectionException from the Java ME side arrives through the exception response and
     * carries only its message.
     */
    void checkConnection() throws CommException, JmeConnectionException;

    void initializeConnection() throws CommException, JmeConnectionException;
}
