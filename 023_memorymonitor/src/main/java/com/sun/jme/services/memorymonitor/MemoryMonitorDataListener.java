package com.sun.jme.services.memorymonitor;

import com.sun.jme.remoting.CommException;

/**
 * Receives the data of the memory monitor.
 */
public interface MemoryMonitorDataListener
{
    void currentIsolateChanged(int isolateId) throws CommException;

    /**
     * The skeleton passes null here when the sender sends the length -1.
     */
    void processMemoryMonitorData(byte[] data) throws CommException;
}
