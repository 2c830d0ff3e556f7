/*
 * Declares memory-mapped I/O handling for a region named by a start address: raw byte reads and
 * writes of ranges, a notifier hookup, and conversions between byte orders.
 */
package com.oracle.jme.toolkit.deviceaccess.mmio;

public interface MMIOHandler {

    public abstract void initialize(int startAddress) throws IllegalArgumentException;

    /**
     * Takes an int parameter, so it overloads rather than overrides Object.finalize().
     */
    public abstract void finalize(int startAddress) throws IllegalArgumentException;

    public abstract byte[] getRawMemory(int start,
            int length) throws IllegalArgumentException;

    public abstract void setRawMemory(int start,
            byte[] src) throws IllegalArgumentException;

    public abstract void setMMIONotifier(MMIONotifier notifier);

    public abstract byte[] littleEndianToMixedEndian(int elementSize,
            byte[] data);

    public abstract byte[] mixedEndianToLittleEndian(int elementSize,
            byte[] data);

}
