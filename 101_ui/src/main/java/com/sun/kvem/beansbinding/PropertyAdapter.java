package com.sun.kvem.beansbinding;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * One observable value: listeners hear of every change of it.
 *
 * @param <T> the type of the value
 */
public class PropertyAdapter<T> {

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        T old = this.value;
        this.value = value;
        // No event is fired when old and new values are equal and not null. BigDecimal's equals
        // counts scale, so 1.0 to 1.00 fires one.
        support.firePropertyChange("value", old, value);
    }

    public void addValueChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }
}
