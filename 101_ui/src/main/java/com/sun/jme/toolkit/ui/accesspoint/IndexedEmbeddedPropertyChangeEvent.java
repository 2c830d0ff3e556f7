/*
 * Re-fires a nested event as an indexed event with null old and new values, which
 * PropertyChangeSupport always delivers, carrying the row index of the nested event's source.
 */
package com.sun.jme.toolkit.ui.accesspoint;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;

public class IndexedEmbeddedPropertyChangeEvent extends IndexedPropertyChangeEvent {

    private final PropertyChangeEvent embeddedEvent;

    public IndexedEmbeddedPropertyChangeEvent(Object source, String propertyName, int index, PropertyChangeEvent event) {
        super(source, propertyName, null, null, index);
        this.embeddedEvent = event;
    }

    public PropertyChangeEvent getEmbeddedEvent() {
        return embeddedEvent;
    }
}
