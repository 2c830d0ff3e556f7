package com.oracle.deviceaccess.mmio;

import com.oracle.deviceaccess.PeripheralNotAvailableException;

/**
 * A single 64-bit value in raw memory, accessed as a whole with no offset.
 */
public interface RawLong extends RawMemory {

    /**
     * Set <code>long</code> to the raw memory
     *
     * @param value input value
     * @exception PeripheralNotAvailableException if this <code>{@link RawLong}</code> is closed
     */
    void set(long value) throws PeripheralNotAvailableException;

    /**
     * Get <code>long</code> from raw memory
     *
     * @return value
     * @exception PeripheralNotAvailableException if this <code>{@link RawLong}</code> is closed
     */
    long get() throws PeripheralNotAvailableException;

}
