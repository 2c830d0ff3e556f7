package com.oracle.deviceaccess.mmio;

import com.oracle.deviceaccess.PeripheralNotAvailableException;

/**
 * A single 32-bit value in raw memory, accessed as a whole with no offset.
 */
public interface RawInt extends RawMemory {

    /**
     * Set <code>int</code> to the raw memory
     *
     * @param value input value
     * @exception PeripheralNotAvailableException if this <code>{@link RawInt}</code> is closed
     */
    void set(int value) throws PeripheralNotAvailableException;

    /**
     * Get <code>int</code> from raw memory
     *
     * @return value
     * @exception PeripheralNotAvailableException if this <code>{@link RawInt}</code> is closed
     */
    int get() throws PeripheralNotAvailableException;

}
