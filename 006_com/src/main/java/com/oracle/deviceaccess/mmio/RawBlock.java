package com.oracle.deviceaccess.mmio;

import com.oracle.deviceaccess.PeripheralNotAvailableException;

/**
 * A sized region of raw memory. Offsets are in bytes from the block start, and an access must lie
 * fully inside the block. For the bulk methods, off and len index the Java array in elements, not
 * bytes, so setInts with len 3 covers 12 bytes of the block. Widths are fixed: short is 2 bytes,
 * int is 4, long is 8. Bulk calls validate the array range as well as the block range before
 * touching memory. Every method fails on a closed block with PeripheralNotAvailableException;
 * access outside the block throws AccessOutOfBoundsException; a bad array range throws
 * ArrayIndexOutOfBoundsException.
 */
public interface RawBlock extends RawMemory {

    /**
     * Set a series of bytes from this <code>byte</code> array to the raw memory
     *
     * @param offset at which the operation should start
     * @param bytes  buffer containing input values
     * @param off    offset in the buffer to read from
     * @param len    number of values to write
     * @exception PeripheralNotAvailableException if this <code>{@link RawBlock}</code> is closed
     */
    void setBytes(int offset, byte[] bytes, int off, int len) throws PeripheralNotAvailableException;

    /**
     * Get a series of bytes from raw memory to this <code>byte</code> array
     *
     * @param offset at which the operation should start
     * @param bytes  buffer to which the data should get written to
     * @param off    offset in the buffer to write to
     * @param len    number of values to read
     * @exception PeripheralNotAvailableException if this <code>{@link RawBlock}</code> is closed
     */
    void getBytes(int offset, byte[] bytes, int off, int len) throws PeripheralNotAvailableException;

    /**
     * Set a series of words from this <code>short</code> array to the raw memory
     *
     * @param offset at which the operation should start
     * @param shorts buffer containing input values
     * @param off    offset in the buffer to read from
     * @param len    number of values to write
     * @exception PeripheralNotAvailableException if this <code>{@link RawBlock}</code> is closed
     */
    void setShorts(int offset, short[] shorts, int off, int len) throws PeripheralNotAvailableException;

    /**
     * Get a series of words from raw memory to this <code>short</code> array
     *
     * @param offset at which the operation should start
     * @param shorts buffer to which the data should get written to
     * @param off    offset in the buffer to write to
     * @param len    number of values to read
     * @exception PeripheralNotAvailableException if this <code>{@link RawBlock}</code> is closed
     */
    void getShorts(int offset, short[] shorts, int off, int len) throws PeripheralNotAvailableException;

    /**
     * Set a series of double-words from this <code>int</code> array to the raw memory
     *
     * @param offset at which the operation should start
     * @param ints   buffer containing input values
     * @param off    offset in the buffer to read from
     * @param len    number of values to write
     * @exception PeripheralNotAvailableException if this <code>{@link RawBlock}</code> is closed
     */
    void setInts(int offset, int[] ints, int off, int len) throws PeripheralNotAvailableException;

    /**
     * Get a series of double-words from raw memory to this <code>int</code> array
     *
     * @param offset at which the operation should start
     * @param ints   buffer to which the data should get written to
     * @param off    offset in the buffer to write to
     * @param len    number of values to read
     * @exception PeripheralNotAvailableException if this <code>{@link RawBlock}</code> is closed
     */
    void getInts(int offset, int[] ints, int off, int len) throws PeripheralNotAvailableException;

    /**
     * Set a series of quad-words from this <code>long</code> array to the raw memory
     *
     * @param offset at which the operation should start
     * @param longs  buffer containing input values
     * @param off    offset in the buffer to read from
     * @param len    number of values to write
     * @exception PeripheralNotAvailableException if this <code>{@link RawBlock}</code> is closed
     */
    void setLongs(int offset, long[] longs, int off, int len) throws PeripheralNotAvailableException;

    /**
     * Get a series of quad-words from raw memory to this <code>long</code> array
     *
     * @param offset at which the operation should start
     * @param longs  buffer to which the data should get written to
     * @param off    offset in the buffer to write to
     * @param len    number of values to read
     * @exception PeripheralNotAvailableException if this <code>{@link RawBlock}</code> is closed
     */
    void getLongs(int offset, long[] longs, int off, int len) throws PeripheralNotAvailableException;

    /**
     * Set a byte at the specified offset from the start of the block.
     *
     * @param offset at which the operation should start
     * @param value byte to write
     * @exception PeripheralNotAvailableException if this <code>{@link RawBlock}</code> is closed
     */
    void setByte(int offset, byte value) throws PeripheralNotAvailableException;

    /**
     * Get a byte at the specified offset from the start of the block.
     *
     * @param offset at which the operation should start
     * @return value
     * @exception PeripheralNotAvailableException if this <code>{@link RawBlock}</code> is closed
     */
    byte getByte(int offset) throws PeripheralNotAvailableException;

    /**
     * Set a double-byte at the specified offset from the start of the block.
     *
     * @param offset at which the operation should start
     * @param value word to write
     * @exception PeripheralNotAvailableException if this <code>{@link RawBlock}</code> is closed
     */
    void setShort(int offset, short value) throws PeripheralNotAvailableException;

    /**
     * Get a double-byte at the specified offset from the start of the block.
     *
     * @param offset at which the operation should start
     * @return value
     * @exception PeripheralNotAvailableException if this <code>{@link RawBlock}</code> is closed
     */
    short getShort(int offset) throws PeripheralNotAvailableException;

    /**
     * Set a 4-byte value at the specified offset from the start of the block.
     *
     * @param offset at which the operation should start
     * @param value double-word to write
     * @exception PeripheralNotAvailableException if this <code>{@link RawBlock}</code> is closed
     */
    void setInt(int offset, int value) throws PeripheralNotAvailableException;

    /**
     * Get a 4-byte value at the specified offset from the start of the block.
     *
     * @param offset at which the operation should start
     * @return value
     * @exception PeripheralNotAvailableException if this <code>{@link RawBlock}</code> is closed
     */
    int getInt(int offset) throws PeripheralNotAvailableException;

    /**
     * Set a 8-byte value at the specified offset from the start of the block.
     *
     * @param offset at which the operation should start
     * @param value quad-word to write
     * @exception PeripheralNotAvailableException if this <code>{@link RawBlock}</code> is closed
     */
    void setLong(int offset, long value) throws PeripheralNotAvailableException;

    /**
     * Get a 8-byte value at the specified offset from the start of the block.
     *
     * @param offset at which the operation should start
     * @return value
     * @exception PeripheralNotAvailableException if this <code>{@link RawBlock}</code> is closed
     */
    long getLong(int offset) throws PeripheralNotAvailableException;
}
