package com.sun.impngemulator;

/**
 * The I2C slaves of the emulated device.
 */
public class SlavesConfiguration {

    private final I2CSlaveWrapper[] slaves;

    public SlavesConfiguration(I2CSlaveWrapper[] slaves) {
        // Keeps the given array; getSlaves returns that same array, not a copy.
        this.slaves = slaves;
    }

    public int getSlaveCount() {
        return slaves.length;
    }

    public I2CSlaveWrapper[] getSlaves() {
        return slaves;
    }
}
