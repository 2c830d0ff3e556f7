package com.sun.jme.services.memorymonitor;

import com.sun.jme.remoting.CommException;

/**
 * Remote memory monitor of the Java ME side.
 */
public interface MemoryMonitorService
{
    /**
     * Returns monitor data on request. The listener, by contrast, has data pushed to it.
     */
    byte[] read() throws CommException;

    /**
     * The listener receives the monitor data; null removes it.
     */
    void setDataListener(MemoryMonitorDataListener listener) throws CommException;

    void startMonitor() throws CommException;

    void stopMonitor() throws CommException;
}
