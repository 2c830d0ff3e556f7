/*
 * Gives bounds-checked access to a fixed-length region of memory-mapped I/O that starts at the
 * base address held by RawMemoryImpl. Each public getter and setter first rejects use after close.
 * It then checks the offset into the block and, for the array forms, the caller's array window.
 * Only then does it pass the native method the absolute address offset + address together with the
 * stored byte order. Elements are 1, 2, 4 and 8 bytes wide for byte, short, int and long.
 */
package com.oracle.deviceaccess.mmio;

import com.oracle.deviceaccess.PeripheralNotAvailableException;

class RawBlockImpl extends RawMemoryImpl implements RawBlock {

    /**
     * Length of the block in bytes; every access must end at or before this, so valid offsets run
     * from 0 to blockSize - 1.
     */
    private int blockSize;

    /**
     * The length becomes the block size, while the name, base address and byte order are kept by
     * RawMemoryImpl.
     */
    RawBlockImpl(String name, int address, int length, int byteOrder) {
        super(name, address, byteOrder);
        blockSize = length;
    }

    /* checks that count elements of the given width starting at offset lie within the block */
    private void checkAccess(int offset, int width, int count) {
        // The end is computed in long so that a large width * count or offset + span cannot wrap
        // to a negative int and slip through. Example with blockSize 16: an int at offset 12 ends
        // at 16 and passes, an int at offset 13 ends at 17 and throws, and four ints from offset 4
        // end at 20 and throw. A count of 0 still requires 0 <= offset < blockSize.
        if ((offset < 0) || (offset >= blockSize) || ((long) offset + (long) width * count > blockSize)) {
            throw new AccessOutOfBoundsException();
        }
    }

    /* bounds are checked here before calling the native getByte0 */
    public byte getByte(int offset) throws PeripheralNotAvailableException {
        // The closed check comes first, so a closed block reports PeripheralNotAvailableException
        // even when the offset is also out of range.
        if (isClosed)
            throw new PeripheralNotAvailableException("Already closed.");

        // A single byte fits whenever the offset lies inside the block, which is the same test
        // checkAccess(offset, 1, 1) would make.
        if ((offset >= blockSize) || (offset < 0)) {
            throw new AccessOutOfBoundsException();
        }
        // The native call receives the absolute address, the block's base plus the offset, not the
        // offset alone.
        return getByte0(offset + address, byteOrder);
    }

    public void getBytes(int offset, byte[] bytes, int off, int len) throws PeripheralNotAvailableException {
        if (isClosed)
            throw new PeripheralNotAvailableException("Already closed.");
        // This offset test runs before the array test, so a bad block offset yields
        // AccessOutOfBoundsException even when the array arguments are wrong too.
        if ((offset >= blockSize) || (offset < 0)) {
            throw new AccessOutOfBoundsException();
        }
        // The window from off to off + len must lie inside the array. Comparing len with
        // bytes.length - off avoids computing off + len, which could overflow. Example: with a
        // 10-element array, off 4 allows len up to 6. A null array throws NullPointerException
        // here unless off or len is negative.
        if ((off < 0) || (len < 0) || (off > bytes.length) || (len > bytes.length - off)) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // Width 1 makes the span len bytes; for example, offset 10 with len 8 in a 16-byte block
        // ends at 18 and throws.
        checkAccess(offset, 1, len);
        getBytes0(offset + address, bytes, off, len, byteOrder);
    }

    public int getInt(int offset) throws PeripheralNotAvailableException {
        if (isClosed)
            throw new PeripheralNotAvailableException("Already closed.");
        // An int needs four bytes, so the last valid offset is blockSize - 4; the offset need not
        // be a multiple of four.
        checkAccess(offset, 4, 1);
        return getInt0(offset + address, byteOrder);
    }

    public void getInts(int offset, int[] ints, int off, int len) throws PeripheralNotAvailableException {
        if (isClosed)
            throw new PeripheralNotAvailableException("Already closed.");
        if ((offset >= blockSize) || (offset < 0)) {
            throw new AccessOutOfBoundsException();
        }
        if ((off < 0) || (len < 0) || (off > ints.length) || (len > ints.length - off)) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // Each int takes four bytes, so len ints cover 4 * len bytes of the block, although the
        // array window is counted in elements.
        checkAccess(offset, 4, len);
        getInts0(offset + address, ints, off, len, byteOrder);
    }

    public long getLong(int offset) throws PeripheralNotAvailableException {
        if (isClosed)
            throw new PeripheralNotAvailableException("Already closed.");
        // Eight bytes must fit, so a block shorter than 8 bytes rejects every offset.
        checkAccess(offset, 8, 1);
        return getLong0(offset + address, byteOrder);
    }

    public void getLongs(int offset, long[] longs, int off, int len) throws PeripheralNotAvailableException {
        if (isClosed)
            throw new PeripheralNotAvailableException("Already closed.");
        if ((offset >= blockSize) || (offset < 0)) {
            throw new AccessOutOfBoundsException();
        }
        if ((off < 0) || (len < 0) || (off > longs.length) || (len > longs.length - off)) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // The span is 8 * len bytes; for example, 2 longs from offset 8 end exactly at 16 and fit
        // a 16-byte block.
        checkAccess(offset, 8, len);
        getLongs0(offset + address, longs, off, len, byteOrder);
    }

    public short getShort(int offset) throws PeripheralNotAvailableException {
        if (isClosed)
            throw new PeripheralNotAvailableException("Already closed.");
        // Two bytes must fit, so the last valid offset is blockSize - 2.
        checkAccess(offset, 2, 1);
        return getShort0(offset + address, byteOrder);
    }

    public void getShorts(int offset, short[] shorts, int off, int len) throws PeripheralNotAvailableException {
        if (isClosed)
            throw new PeripheralNotAvailableException("Already closed.");
        if ((offset >= blockSize) || (offset < 0)) {
            throw new AccessOutOfBoundsException();
        }
        if ((off < 0) || (len < 0) || (off > shorts.length) || (len > shorts.length - off)) {
            throw new ArrayIndexOutOfBoundsException();
        }
        checkAccess(offset, 2, len);
        // The native copy gets the array window and byte order unchanged, after both the array
        // window and the memory span have been checked.
        getShorts0(offset + address, shorts, off, len, byteOrder);
    }

    public void setByte(int offset, byte value) throws PeripheralNotAvailableException {
        if (isClosed)
            throw new PeripheralNotAvailableException("Already closed.");
        // Same single-byte test as getByte; setByte makes no call to checkAccess.
        if ((offset >= blockSize) || (offset < 0)) {
            throw new AccessOutOfBoundsException();
        }
        setByte0(offset + address, value, byteOrder);
    }

    public void setBytes(int offset, byte[] bytes, int off, int len) throws PeripheralNotAvailableException {
        if (isClosed)
            throw new PeripheralNotAvailableException("Already closed.");

        if ((offset >= blockSize) || (offset < 0)) {
            throw new AccessOutOfBoundsException();
        }
        if ((off < 0) || (len < 0) || (off > bytes.length) || (len > bytes.length - off)) {
            throw new ArrayIndexOutOfBoundsException();
        }
        checkAccess(offset, 1, len);
        // No native write happens unless every check above passes, so a rejected call leaves the
        // memory untouched.
        setBytes0(offset + address, bytes, off, len, byteOrder);
    }

    public void setInt(int offset, int value) throws PeripheralNotAvailableException {
        if (isClosed)
            throw new PeripheralNotAvailableException("Already closed.");
        checkAccess(offset, 4, 1);
        setInt0(offset + address, value, byteOrder);
    }

    public void setInts(int offset, int[] ints, int off, int len) throws PeripheralNotAvailableException {
        if (isClosed)
            throw new PeripheralNotAvailableException("Already closed.");
        if ((offset >= blockSize) || (offset < 0)) {
            throw new AccessOutOfBoundsException();
        }
        if ((off < 0) || (len < 0) || (off > ints.length) || (len > ints.length - off)) {
            throw new ArrayIndexOutOfBoundsException();
        }
        checkAccess(offset, 4, len);
        // Four bytes per element, so len ints from offset must end at or before blockSize.
        setInts0(offset + address, ints, off, len, byteOrder);
    }

    public void setLong(int offset, long value) throws PeripheralNotAvailableException {
        if (isClosed)
            throw new PeripheralNotAvailableException("Already closed.");
        checkAccess(offset, 8, 1);
        setLong0(offset + address, value, byteOrder);
    }

    public void setLongs(int offset, long[] longs, int off, int len) throws PeripheralNotAvailableException {
        if (isClosed)
            throw new PeripheralNotAvailableException("Already closed.");
        if ((offset >= blockSize) || (offset < 0)) {
            throw new AccessOutOfBoundsException();
        }
        if ((off < 0) || (len < 0) || (off > longs.length) || (len > longs.length - off)) {
            throw new ArrayIndexOutOfBoundsException();
        }
        checkAccess(offset, 8, len);
        setLongs0(offset + address, longs, off, len, byteOrder);
    }

    public void setShort(int offset, short value) throws PeripheralNotAvailableException {
        if (isClosed)
            throw new PeripheralNotAvailableException("Already closed.");
        checkAccess(offset, 2, 1);
        // Two bytes must fit from offset, as in getShort.
        setShort0(offset + address, value, byteOrder);
    }

    public void setShorts(int offset, short[] shorts, int off, int len) throws PeripheralNotAvailableException {
        if (isClosed)
            throw new PeripheralNotAvailableException("Already closed.");
        if ((offset >= blockSize) || (offset < 0)) {
            throw new AccessOutOfBoundsException();
        }
        if ((off < 0) || (len < 0) || (off > shorts.length) || (len > shorts.length - off)) {
            throw new ArrayIndexOutOfBoundsException();
        }
        checkAccess(offset, 2, len);
        setShorts0(offset + address, shorts, off, len, byteOrder);
    }

    /**
     * The native accessors take the absolute address in their first parameter despite its name,
     * plus the byte order given at construction.
     */
    private native byte getByte0(int offset, int byteOrder);

    private native void getBytes0(int offset, byte[] bytes, int off, int len, int byteOrder);

    private native int getInt0(int offset, int byteOrder);

    private native void getInts0(int offset, int[] ints, int off, int len, int byteOrder);

    private native long getLong0(int offset, int byteOrder);

    private native void getLongs0(int offset, long[] longs, int off, int len, int byteOrder);

    private native short getShort0(int offset, int byteOrder);

    private native void getShorts0(int offset, short[] shorts, int off, int len, int byteOrder);

    private native void setByte0(int offset, byte value, int byteOrder);

    private native void setBytes0(int offset, byte[] bytes, int off, int len, int byteOrder);

    private native void setInt0(int offset, int value, int byteOrder);

    private native void setInts0(int offset, int[] ints, int off, int len, int byteOrder);

    private native void setLong0(int offset, long value, int byteOrder);

    private native void setLongs0(int offset, long[] longs, int off, int len, int byteOrder);

    private native void setShort0(int offset, short value, int byteOrder);

    private native void setShorts0(int offset, short[] shorts, int off, int len, int byteOrder);
}
