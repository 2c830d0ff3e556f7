/*
 * Management interface that exposes only queuing an event.
 */
package com.sun.jme.emulator.events;

public interface GenericEventManagerMBean {
    public void queueEvent(Object event);
}
