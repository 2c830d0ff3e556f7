package com.sun.impngemulator;

/**
 * Told when the value of a GPIO pin changes.
 */
public interface PinChangeValueListener {

    /**
     * id is the pin's id and value its new level.
     */
    void pinValueChanged(int id, boolean value);
}
