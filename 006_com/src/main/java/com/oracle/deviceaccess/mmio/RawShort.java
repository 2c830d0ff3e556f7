package com.oracle.deviceaccess.mmio;

import com.oracle.deviceaccess.PeripheralNotAvailableException;

/**
 * A single 16-bit value in raw memory, accessed as a whole with no offset.
 */
public interface RawShort extends RawMemory {

    /**
     * Set <code>short</code> to the raw memory
     *
     * @param value input value
     * @exception PeripheralNotAvailableException if this <code>{@link RawShort}</code> is closed
     */
    void set(short value) throws PeripheralNotAvailableException;

    /**
     * Get <code>short</code> from raw memory
     *
     * @return value
     * @exception PeripheralNotAvailableException if this <code>{@link RawShort}</code> is closed
     */
    short get() throws PeripheralNotAvailableException;

}
