/*
 * Reads and writes a single byte at the fixed memory-mapped address held by RawMemoryImpl, and
 * refuses either operation after close. Unlike the wider types, the native calls receive no byte
 * order, because a lone byte has no byte order to apply.
 */
package com.oracle.deviceaccess.mmio;

import com.oracle.deviceaccess.PeripheralNotAvailableException;

class RawByteImpl extends RawMemoryImpl implements RawByte {

    RawByteImpl(String name, int address, int byteOrder) {
        super(name, address, byteOrder);
    }

    public void set(byte value) throws PeripheralNotAvailableException {
        if (isClosed)
            throw new PeripheralNotAvailableException("Already closed.");

        setByte0(address, value);
    }

    public byte get() throws PeripheralNotAvailableException {
        if (isClosed)
            throw new PeripheralNotAvailableException("Already closed.");

        return getByte0(address);
    }

    private native void setByte0(int offset, byte value);

    private native byte getByte0(int offset);
}
