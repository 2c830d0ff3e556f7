/*
 * Reads and writes one 16-bit short at the fixed address stored in RawMemoryImpl, passing the
 * stored byte order to the native accessors. Both operations throw PeripheralNotAvailableException
 * once close has been called, and no offset is added to the address.
 */
package com.oracle.deviceaccess.mmio;

import com.oracle.deviceaccess.PeripheralNotAvailableException;

class RawShortImpl extends RawMemoryImpl implements RawShort {

    RawShortImpl(String name, int address, int byteOrder) {
        super(name, address, byteOrder);
    }

    public void set(short value) throws PeripheralNotAvailableException {
        if (isClosed)
            throw new PeripheralNotAvailableException("Already closed.");

        setShort0(address, value, byteOrder);
    }

    public short get() throws PeripheralNotAvailableException {
        if (isClosed)
            throw new PeripheralNotAvailableException("Already closed.");

        return getShort0(address, byteOrder);
    }

    private native void setShort0(int offset, short value, int byteOrder);

    private native short getShort0(int offset, int byteOrder);

}
