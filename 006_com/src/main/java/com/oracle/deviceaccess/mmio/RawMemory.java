package com.oracle.deviceaccess.mmio;

/**
 * A named region of an <code>MMIODevice</code>'s memory.
 */
public interface RawMemory {

    String getName();

    /**
     * Closes this view of the memory; its accessors then throw PeripheralNotAvailableException.
     */
    void close();
}
