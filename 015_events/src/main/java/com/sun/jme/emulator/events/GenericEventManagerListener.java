/*
 * Callback told of each event as it is queued.
 */
package com.sun.jme.emulator.events;

public interface GenericEventManagerListener {
    public void queueEvent(Object event);
}
