package com.sun.jme.emulator.events;

import com.sun.jme.emulator.events.spi.EventDataProvider;

import java.util.ArrayList;

/**
 * A single container for event data providers, will query each provider
 * in turn until one returns a non-null response
 */
public class EventDataProviderManager  {

    public EventDataProviderManager() {
        eventDataProviderList = new ArrayList<EventDataProvider>();
    }

    public void addEventDataProvider(EventDataProvider edp) {
        eventDataProviderList.add(edp);
    }

    /**
     * Providers are asked in the order they were added, and the first non-null answer wins. If
     * none answers, or none are registered, this returns "" rather than null.
     */
    public String getEventData(String eventName) {
        for (EventDataProvider eventDataProvider : eventDataProviderList) {
            String text = eventDataProvider.getEventData(eventName);
            if (text != null) {
                return text;
            }
        }
        return "";
    }

    public ArrayList<EventDataProvider> eventDataProviderList;

}
