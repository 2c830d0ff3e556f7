package com.oracle.deviceaccess.mmio;

import com.oracle.deviceaccess.PeripheralNotAvailableException;

/**
 * A single byte in raw memory, accessed as a whole with no offset.
 */
public interface RawByte extends RawMemory {

    /**
     * Set <code>byte</code> to the raw memory
     *
     * @param value input value
     * @exception PeripheralNotAvailableException if this <code>{@link RawByte}</code> is closed
     */
    void set(byte value) throws PeripheralNotAvailableException;

    /**
     * Get <code>byte</code> from raw memory
     *
     * @return value
     * @exception PeripheralNotAvailableException if this <code>{@link RawByte}</code> is closed
     */
    byte get() throws PeripheralNotAvailableException;

}
