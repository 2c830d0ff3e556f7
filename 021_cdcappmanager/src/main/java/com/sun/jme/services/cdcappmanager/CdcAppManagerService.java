package com.sun.jme.services.cdcappmanager;

/**
 * This interface defines the service methods for managing CDC applications.
 */
public interface CdcAppManagerService {
    /**
     * Add a CdcAppStateObserver to be notified of CDC applications state changes
     *
     * @param observer The CdcAppStateObserver to add
     *
     * @throws com.sun.jme.remoting.CommException if communication problems
     * occur during invocation of remote object method or due
     * to RMI registration problem with local object
     */
    void addCdcAppStateObserver(CdcAppStateObserver observer) throws com.sun.jme.remoting.CommException;

    /**
     * Removes a CdcAppStateObserver
     *
     * @param observer The CdcAppStateObserver to remove
     *
     * @throws com.sun.jme.remoting.CommException if communication problems
     * occur during invocation of remote object method or due
     * to RMI registration problem with local object
     */
    void removeCdcAppStateObserver(CdcAppStateObserver observer)
            throws com.sun.jme.remoting.CommException;

    /**
     * Starts a CDC application on the device.
     *
     * @param classname Name of the class that should be executed.
     * @param args  A list of command-line args that should be used.
     * May be null.
     * @param environmentVars  A list of environment vars that should be used.
     * May be null.
     *
     * @return A value identifying the java app that is now running.
     *
     * @throws com.sun.jme.remoting.CommException if communication problems
     * occur during invocation of remote object method or due
     * to RMI registration problem with local object
     */
    int startCdcApplication(String classname, String[] args,
            String[] environmentVars)
            throws com.sun.jme.remoting.CommException;
}
