package com.sun.jme.emulator.events.spi;

/**
 * Interface to queue and dequeue device events
 */
public interface DeviceEventManagerSpi {
    public void queueEvent(Object event);
    /**
     * In GenericEventManager, time is an absolute millisecond deadline, and a value of 0 or less
     * waits without limit.
     */
    public Object dequeueEvent(long time);
}
