package com.oracle.deviceaccess.spibus;

import com.oracle.deviceaccess.Peripheral;
import com.oracle.deviceaccess.PeripheralNotAvailableException;

import java.io.IOException;

/**
 * A <code>SPISlave</code> object corresponds to a SPI slave device on the platform.
 * The <code>SPISlave</code> has its ID and name, and provides methods to read and/or write to
 * the SPI slave device based on the slave word length specified by the platform.
 * A Slave device which has configurable word length, e.g. from 1 to 16 bits, is supposed to be queried
 * its default word length.  If the SPI slave device has fixed word length, e.g. 16 bits,
 * the default will be equal to that length.
 *
 */
public interface SPISlave extends Peripheral {
	/**
	 * Writes buffer of data to the SPI slave device while simultaneously reading buf
	 * from the SPI slave device. Some protocols
	 * do not need to read buffer from the slave while some do.
	 * Atomic write and read operation is determined by implementation. One interface for the write and 
	 * read can not be interrupted by the interface from other threads. However this API can be
	 * interrupted by write() or read() if they are dedicated for the SPI slave device.
	 *
	 * @param writeBuf input buffer
	 * @param writeOffset input buffer offset
	 * @param writeLength length of bytes to write. This value must be the multiple nuber of the
	 *     {@link #getWordLength()}.
	 * @param readBuf output buffer
	 * @param readOffset output buffer offset
	 * @param readLength length of bytes to read.  This value must be the multiple nuber of the
	 *     {@link #getWordLength()}.
	 * @return the number of bytes read.
	 *
	 * @throws IOException if the data transfer is failed.
	 * @throws PeripheralNotAvailableException if the peripheral is already closed.
	 * @throws IndexOutOfBoundsException If <code>writeOffset</code> + <code>writeLength</code>/wordLength
	 *         is greater than the length of writeBuf or <code>readOffset</code> + <code>readLength</code>/wordLength
	 *         is greater than the length of readBuf
     * @throws NullPointerException If readBuf and writeBuf are null
     * @throws InvalidWordLengthException If <code>writeLength</code> is not a multiple of the {@link #getWordLength()} or
     *        <code>readLength</code> is not a multiple of the {@link #getWordLength()}
	 *
	 * @see #getWordLength() getWordLength to get this slave device's word length
	 */
	public int writeAndRead(byte[] writeBuf, int writeOffset, int writeLength,
		byte[] readBuf, int readOffset, int readLength)
		throws IOException, PeripheralNotAvailableException;

	/**
	 * Writes buffer of data to the SPI slave device while simultaneously reading buf
	 * from the address of readBuf in the SPI slave device. Some protocols
	 * do not need to read buffer from the slave while some do.
	 * Atomic write and read operation is determined by implementation. One interface for the write and 
	 * read can not be interrupted by the interface from other threads. However this API can be
	 * interrupted by write() or read() if they are dedicated for the SPI slave device.
	 *
	 * @param writeBuf input buffer
	 * @param writeOffset input buffer offset
	 * @param writeLength length of bytes to write. This value must be the multiple nuber of the
	 *     {@link #getWordLength()}.
	 * @param address address on where the data is read from
	 * @param readBuf output buffer
	 * @param readOffset output buffer offset
	 * @param readLength length of bytes to read.  This value must be the multiple nuber of the
	 *     {@link #getWordLength()}.
	 * @return the number of bytes read.
	 *
	 * @throws IOException if the data transfer is failed.
	 * @throws PeripheralNotAvailableException if the peripheral is already closed.
	 * @throws IndexOutOfBoundsException If <code>writeOffset</code> + <code>writeLength</code>/wordLength
	 *         is greater than the length of writeBuf or <code>readOffset</code> + <code>readLength</code>/wordLength
	 *         is greater than the length of readBuf
     * @throws NullPointerException If readBuf and writeBuf are null
     * @throws InvalidWordLengthException If <code>writeLength</code> is not a multiple of the {@link #getWordLength()} or
     *        <code>readLength</code> is not a multiple of the {@link #getWordLength()}
	 *
	 * @see #getWordLength() getWordLength to get this slave device's word length
	 */
	public int writeAndRead(byte[] writeBuf, int writeOffset, int writeLength,
		int address, byte[] readBuf, int readOffset, int readLength)
		throws IOException, PeripheralNotAvailableException;

	/**
	 * Transmits a 8,16,24,or 32-bit value to the SPI slave device and returns the received value before this
	 * operation. This is a shortcut API of writeAndRead().
	 *
	 * @param value data to write
	 * @return the previously read data from the slave device before this operation.
	 * @throws IOException if the data transfer is failed
	 * @throws PeripheralNotAvailableException if the peripheral is already closed.
	 * @throws InvalidWordLengthException If {@link #getWordLength()} is larger than 32
	 *
	 * @see #writeAndRead(byte[], int, int, byte[], int, int)
	 */
	public int writeAndRead(int value) throws IOException, PeripheralNotAvailableException;
	
	/**
	 * Writes buffer of data to the SPI slave device in a <i>push</i> (fire and forget)
	 * fashion. If the data
	 * have been successfully written to the output stream this method 
	 * returns normally.
	 *
	 * @param buf input buffer
	 * @param offset input buffer offset
	 * @param length length of bytes to write. This value must be the multiple nuber of the
	 *     {@link #getWordLength()}.
	 * @throws IOException if the data transfer is failed
	 * @throws IndexOutOfBoundsException If <code>offset</code> + <code>length</code>/wordLength
	 *         is greater than the length of buf
	 * @throws InvalidWordLengthException If <code>length</code> is not a multiple of the {@link #getWordLength()}
	 * @throws PeripheralNotAvailableException if the peripheral is already closed.
	 *
	 */
	public void write(byte[] buf, int offset, int length) throws IOException, PeripheralNotAvailableException;
	
	/**
	 * Transmits a 8,16,24,or 32-bit value to the SPI slave device in a <i>push</i> (fire and forget)
	 * fashion. If the data
	 * have been successfully written to the output stream this method 
	 * returns normally.
	 *
	 * @param value data to write
	 * @throws IOException if the data transfer is failed
	 * @throws PeripheralNotAvailableException if the peripheral is already closed.
	 * @throws InvalidWordLengthException If {@link #getWordLength()} is larger than 32
	 *
	 * @see #write(byte[], int, int)
	 */
	public void write(int value) throws IOException, PeripheralNotAvailableException;

	
	/**
	 * Reads data from the SPI slave device. Data are read and stored into the
	 * buffer array input. The read is triggered by the slave's default sending request
	 * mechanism.
     *
	 *
	 * @param buf buffer to store the data read
	 * @param offset the offset into the input buffer to place the input data
	 * @param length requested length of the data. This value must be the multiple nuber of the
	 *     {@link #getWordLength()}. 
	 * @return returns the number of bytes read.
	 * @throws IOException if the data transfer is failed
	 * @throws IndexOutOfBoundsException If <code>offset</code> + <code>length</code>/wordLength
	 *         is greater than the length of input buffer 
	 * @throws PeripheralNotAvailableException if the peripheral is already closed.
	 * @throws InvalidWordLengthException If <code>length</code> is not a multiple of the {@link #getWordLength()}
	 *
	 * @see #getWordLength() getWordLength to get this slave device's word length
	 */
	public int read(byte[] buf, int offset, int length) throws IOException, PeripheralNotAvailableException;
	
	/**
	 * Reads data from the given address of the SPI slave device into the buffer.
	 */
	public int read(int address, byte[] buf, int offset, int length) throws IOException, PeripheralNotAvailableException;
	
	/**
	 * Receives data from a SPI slave device and returns it as a 8,16,24,or 32-bit value. Data are read and stored into the
	 * 8,16,24,or 32-bit variable. The read is triggered by the slave's default sending request
	 * mechanism.
     *
	 *
	 * @return returns the data read.
	 * @throws IOException if the data transfer is failed
	 * @throws PeripheralNotAvailableException if the peripheral is already closed.
	 * @throws InvalidWordLengthException If {@link #getWordLength()} is larger than 32
	 *
	 * @see #getWordLength() getWordLength to get this slave device's word length
	 */
	public int read() throws IOException, PeripheralNotAvailableException;
	
	/**
	 * Returns word length for this SPI slave device.
	 * The default word length will be the value returned.
	 *
	 * @return word length represented in bits
	 *
	 */
	public int getWordLength();
}
