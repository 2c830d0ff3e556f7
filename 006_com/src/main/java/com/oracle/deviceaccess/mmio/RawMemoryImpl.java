/*
 * Holds the name, base address, byte order and closed flag shared by the raw memory types. Close
 * only sets the flag, which the accessor methods check before calling native code.
 */
package com.oracle.deviceaccess.mmio;

abstract class RawMemoryImpl implements RawMemory {

    protected String name;
    protected int address;
    protected int byteOrder;
    protected boolean isClosed = false;

    RawMemoryImpl(String name, int address, int byteOrder) {
        this.name = name;
        this.address = address;
        this.byteOrder = byteOrder;
    }

    public String getName() {
        return name;
    }

    public void close() {
        this.isClosed = true;
    }
}
