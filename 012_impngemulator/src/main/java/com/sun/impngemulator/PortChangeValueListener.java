package com.sun.impngemulator;

/**
 * Told when the value of a GPIO port changes.
 */
public interface PortChangeValueListener {

    /**
     * id is the port's id and value its new value.
     */
    void portValueChanged(int id, int value);
}
