package com.sun.jme.emulator.events.spi;

/**
 * Behaviour for classes that provide event data.
 */
public interface EventDataProvider {

    /**
     * Supply the event data for the given name.
     *
     * @param fileName the name to look up
     * @return the event data, or null if this provider has none for the name
     */
    public String getEventData(String fileName);

}
