package com.sun.jme.services.profiler;

import com.sun.jme.remoting.CommException;

/**
 * Receives the network monitor events of the Java ME side.
 *
 * @return the result of a new connection event, else -1
 */
public interface NetworkMonitorObserver {

    /**
     * The returned int goes back to the sender. It is -1 unless the event is a new connection.
     */
    int processNetworkMonitorEvent(NetworkMonitorEvent event) throws CommException;
}
