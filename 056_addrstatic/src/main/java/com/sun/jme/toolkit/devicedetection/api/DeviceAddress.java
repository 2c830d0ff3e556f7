package com.sun.jme.toolkit.devicedetection.api;

import java.io.Serializable;

/**
 * The address at which a device may be found. Addresses are values: equal addresses name the same
 * device, and the string form is what the tools show.
 */
public abstract class DeviceAddress implements Serializable {

    /**
     * Addresses serve as map keys in the address manager, so subclasses must keep equals and
     * hashCode consistent.
     */
    @Override
    public abstract boolean equals(Object o);

    @Override
    public abstract int hashCode();

    @Override
    public abstract String toString();
}
