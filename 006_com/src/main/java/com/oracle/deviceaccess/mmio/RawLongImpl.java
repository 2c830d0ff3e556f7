/*
 * Reads and writes one 64-bit long at the fixed address stored in RawMemoryImpl, passing the
 * stored byte order to the native accessors. Both operations throw PeripheralNotAvailableException
 * once close has been called, and no offset is added to the address.
 */
package com.oracle.deviceaccess.mmio;

import com.oracle.deviceaccess.PeripheralNotAvailableException;

class RawLongImpl extends RawMemoryImpl implements RawLong {

    RawLongImpl(String name, int address, int byteOrder) {
        super(name, address, byteOrder);
    }

    public void set(long value) throws PeripheralNotAvailableException {
        if (isClosed)
            throw new PeripheralNotAvailableException("Already closed.");

        setLong0(address, value, byteOrder);
    }

    public long get() throws PeripheralNotAvailableException {
        if (isClosed)
            throw new PeripheralNotAvailableException("Already closed.");
        return getLong0(address, byteOrder);
    }

    private native void setLong0(int offset, long value, int byteOrder);
    
    private native long getLong0(int offset, int byteOrder);
}
