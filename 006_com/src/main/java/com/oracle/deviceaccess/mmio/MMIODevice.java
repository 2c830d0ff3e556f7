package com.oracle.deviceaccess.mmio;

import com.oracle.deviceaccess.Peripheral;
import com.oracle.deviceaccess.PeripheralNotAvailableException;

/**
 * A memory-mapped device: a set of named raw memory blocks.
 */
public interface MMIODevice extends Peripheral {

    /**
     * Gets the raw memory block of the given name.
     *
     * @param name name of the block
     * @return the block
     * @exception PeripheralNotAvailableException if the device is closed or has no block of that name
     */
    RawBlock getBlock(String name) throws PeripheralNotAvailableException;
}
