/*
 * Reads and writes one 32-bit int at the fixed address stored in RawMemoryImpl, passing the stored
 * byte order to the native accessors. Both operations throw PeripheralNotAvailableException once
 * close has been called, and no offset is added to the address.
 */
package com.oracle.deviceaccess.mmio;

import com.oracle.deviceaccess.PeripheralNotAvailableException;

class RawIntImpl extends RawMemoryImpl implements RawInt {

    RawIntImpl(String name, int address, int byteOrder) {
        super(name, address, byteOrder);
    }

    public void set(int value) throws PeripheralNotAvailableException {
        if (isClosed)
            throw new PeripheralNotAvailableException("Already closed.");

        setInt0(address, value, byteOrder);
    }

    public int get() throws PeripheralNotAvailableException {
        if (isClosed)
            throw new PeripheralNotAvailableException("Already closed.");

        return getInt0(address, byteOrder);
    }

    private native void setInt0(int offset, int value, int byteOrder);

    private native int getInt0(int offset, int byteOrder);

}
