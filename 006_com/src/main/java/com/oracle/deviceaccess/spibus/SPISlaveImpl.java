/*
 * Opens an SPI slave through a native handle, found by numeric id or by name, and records its word
 * length in bits and the number of bytes that hold one word. Every byte-array read and write
 * funnels into the seven-argument writeAndRead, which checks the handle, the buffers and the
 * lengths before the native transfer. The single-value methods pack an int into a big-endian array
 * of one word and unpack the reply the same way. All methods share the handle, and once close
 * resets it they fail.
 */
package com.oracle.deviceaccess.spibus;

import com.oracle.deviceaccess.PeripheralNotAvailableException;
import com.oracle.deviceaccess.PeripheralNotFoundException;
import com.oracle.deviceaccess.PeripheralTypeNotSupportedException;

import java.io.IOException;

class SPISlaveImpl implements SPISlave {

    /**
     * Native handle. It stays INVALID_HANDLE until an open succeeds and returns to it after close.
     */
    private int handle = 0;
    private int id;
    private String name;
    private int wordLen; // bits
    /**
     * Bytes per word, rounded up from wordLen; the byte counts in transfers must be multiples of
     * this.
     */
    private int byteNum;
    
    /**
     * A native open that returns this value has failed, and the constructors turn that into an
     * IOException.
     */
    final static int INVALID_HANDLE = 0;
    /**
     * A word longer than this cannot fit in the int used by the single-value methods.
     */
    final static int MAX_WORD_LEN = 32;

    SPISlaveImpl(String name) throws IOException, PeripheralTypeNotSupportedException,
            PeripheralNotFoundException, PeripheralNotAvailableException {

        handle = openWithName0(name);

        if (handle == INVALID_HANDLE) {
            throw new IOException();
        }

        id = getId0(handle);
        wordLen = getWordLength0(handle);
        // Rounds the bit length up to whole bytes: wordLen 12 gives 11/8+1 = 2, and wordLen 32
        // gives 31/8+1 = 4.
        byteNum = (wordLen-1)/8+1;
        this.name = name;
    }

    SPISlaveImpl(int id) throws IOException, PeripheralTypeNotSupportedException,
            PeripheralNotFoundException, PeripheralNotAvailableException {
        this.id = id;

        handle = openWithId0(id);

        if (handle == INVALID_HANDLE) {
            throw new IOException();
        }

        wordLen = getWordLength0(handle);
        byteNum = (wordLen-1)/8+1;
        name = getName0(handle);
    }

    public int writeAndRead(byte[] writeBuf, int writeLength,
        byte[] readBuf, int readLength)
        throws IOException, PeripheralNotAvailableException {
        // Uses offset 0 on both buffers and address 0. It returns the requested readLength because
        // the native transfer reports no count.
        writeAndRead(writeBuf, 0, writeLength, 0, readBuf, 0, readLength);
        
        return readLength;
    }

    public int writeAndRead(byte[] writeBuf, int writeOffset, int writeLength,
        byte[] readBuf, int readOffset, int readLength)
        throws IOException, PeripheralNotAvailableException {
        writeAndRead(writeBuf, writeOffset, writeLength, 0, readBuf, readOffset, readLength);
        
        return readLength;
	}
	
	public int writeAndRead(byte[] writeBuf, int writeOffset, int writeLength,
		int address, byte[] readBuf, int readOffset, int readLength)
		throws IOException, PeripheralNotAvailableException {

		if (INVALID_HANDLE == handle) {
			throw new PeripheralNotAvailableException("Already Closed");
		}
        
		// Only one buffer may be null, which lets write and read pass null for the side they do
		// not use.
		if (writeBuf == null && readBuf == null) {
			throw new NullPointerException();
		}

		// Zero passes, since 0 % n == 0, so an unused side with length 0 is accepted. With 2-byte
		// words a length of 6 passes and 5 throws.
		if (!isValidBufferLen(writeLength) || !isValidBufferLen(readLength)) {
			throw new InvalidWordLengthException();
		}

		writeAndRead0(handle, writeBuf, writeOffset, writeLength, address, readBuf, readOffset, readLength);
        
		return readLength;
	}

    public int writeAndRead(int value)
        throws IOException, PeripheralNotAvailableException {

        if (INVALID_HANDLE == handle) {
            throw new PeripheralNotAvailableException("Already Closed");
        }
        
        // Checked before packing, because int2byteArray and byteArray2int only handle up to four
        // bytes.
        if (wordLen > MAX_WORD_LEN) {
        	throw new InvalidWordLengthException("Slave Word Length is " + wordLen);
        }

        // The reply buffer is one word long, the same size as the word written.
        byte[] writeBytes = int2byteArray(value, wordLen);
        byte[] readBytes = new byte[byteNum];
        
        if (writeBytes != null || readBytes != null) {
        	writeAndRead(writeBytes, 0, byteNum, 0, readBytes, 0, byteNum);
        }
        
        // Decodes the bytes clocked in during this same transfer.
        return byteArray2int(readBytes, wordLen);
    }

    public void write(byte[] buf, int offset, int length)
        throws IOException, PeripheralNotAvailableException {
        writeAndRead(buf, offset, length, 0, null, 0 ,0);
	}
	
	public int read(byte[] buf, int offset, int length)
		throws IOException, PeripheralNotAvailableException {
		writeAndRead(null, 0, 0, 0, buf, offset, length);
		return length;
	}

	public void write(byte[] buf, int length)
		throws IOException, PeripheralNotAvailableException {
		writeAndRead(buf, 0, length, 0, null, 0 ,0);
	}
	
	public int read(byte[] buf, int length)
		throws IOException, PeripheralNotAvailableException {
		writeAndRead(null, 0, 0, 0, buf, 0, length);
		return length;
	}
	
	public int read(int address, byte[] buf, int offset, int length)
		throws IOException, PeripheralNotAvailableException {
		writeAndRead(null, 0, 0, address, buf, offset, length);
		return length;
	}
    
    public void write(int value)
        throws IOException, PeripheralNotAvailableException {

        if (INVALID_HANDLE == handle) {
            throw new PeripheralNotAvailableException("Already Closed");
        }
        
        if (wordLen > MAX_WORD_LEN) {
        	throw new InvalidWordLengthException("Slave Word Length is " + wordLen);
        }

        byte[] writeBytes = int2byteArray(value, wordLen);
        
        if (writeBytes != null) {
        	// Sends exactly one word of byteNum bytes, starting at offset 0.
        	write(writeBytes, byteNum); 
        }
    }
    
    public int read()
        throws IOException, PeripheralNotAvailableException {

        if (INVALID_HANDLE == handle) {
            throw new PeripheralNotAvailableException("Already Closed");
        }
        
        if (wordLen > MAX_WORD_LEN) {
        	throw new InvalidWordLengthException("Slave Word Length is " + wordLen);
        }

        byte[] readBytes = new byte[byteNum];
        // Reads one word, which byteArray2int then assembles most significant byte first.
        read(readBytes, byteNum);
        
        return byteArray2int(readBytes, wordLen);
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Clearing the handle makes a second close do nothing and makes later transfers throw
     * PeripheralNotAvailableException.
     */
    public void close() {
    	if (handle != INVALID_HANDLE) {
    		close0(handle);
    		handle = INVALID_HANDLE;
    	}
    }

    public int getWordLength() {
        return wordLen;
    }

    private boolean isValidBufferLen(int length) {
        // Uses the same rounding as byteNum, so the length is tested against bytes per word and
        // not against bits.
        return length % ((wordLen-1)/8+1) == 0;
    }
    
    private byte[] int2byteArray(int value, int wordLength) {
    	byte[] bytes = new byte[byteNum];

        for (int i = 0; i < byteNum; ++i) {
            // Big-endian: with byteNum 2 and value 0x1234, bytes[0] is 0x12 and bytes[1] is 0x34.
            // Bits above byteNum*8 are dropped.
            bytes[i] = (byte)((value >> 8*(byteNum-i-1)) & 0xFF);
        }

        return bytes;
    }

    private int byteArray2int(byte[] bytes, int wordLength) {
    	int value = 0;

        for (int i = 0; i < byteNum; ++i) {
            // The & 0xFF stops sign extension of negative bytes. With four bytes and a first byte
            // of 0x80 or more, the result is a negative int.
            value |= (bytes[i] & 0xFF) << 8*(byteNum-i-1);
        }

        return value;
    }

	private native int openWithId0(int id) throws IOException;
	private native int openWithName0(String name) throws IOException;
	private native int close0(int handle);
	private native void writeAndRead0(int handle, byte[] writeBuf, int writeOffset, int writeLength,
		int address, byte[] readBuf, int readOffset, int readLength) throws IOException;
	private native int getId0(int handle);
	private native String getName0(int handle);
	private native int getWordLength0(int handle);
    protected native void finalize();
}
