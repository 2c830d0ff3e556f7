package com.sun.impngemulator;

/**
 * An I2C slave of the emulated device: its id (bus address) and name.
 */
public class I2CSlaveWrapper {

    private final int id;
    private final String name;

    /**
     * Both fields are fixed at construction.
     */
    public I2CSlaveWrapper(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
