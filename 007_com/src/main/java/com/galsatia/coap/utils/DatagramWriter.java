/*
 * Packs values into bytes bit by bit, most significant bit first: each write fills the pending
 * byte from bit 7 downward and flushes it to the stream once bit 0 is filled. toByteArray flushes
 * a partial byte padded with zero bits, returns all bytes and empties the stream for reuse. For
 * example write(5, 3) then write(1, 5) yield the single byte 0xA1.
 */
package com.galsatia.coap.utils;

import java.io.ByteArrayOutputStream;

final public class DatagramWriter {
	
	final private ByteArrayOutputStream byteStream_ = new ByteArrayOutputStream();
	private byte currentByte_ = 0;
	/**
	 * Next bit to fill in currentByte_; 7 means no partial byte is pending.
	 */
	private int currentBitIndex_ = 7;
	
	public void writeLong(long val, int bits) {
		// Only non-negative overflow is caught, and only below 63 bits; a negative val passes and
		// just has its low bits written.
		if (bits < 63 && val >= (1L << bits)) {
			throw new IllegalArgumentException("truncating value " + val + " to " + bits + "-bit integer");
		}
		
		for (int i=bits-1; i >= 0; --i) {
			boolean bit = ((val >> i) & 1) != 0;
			if (bit) {
				currentByte_ |= (1 << currentBitIndex_);
			}
			--currentBitIndex_;
			if (currentBitIndex_ < 0) {
				writeCurrentByte();
			}
		}
	}
	
	public void write(int val, int bits) {
		if (bits < 32 && val >= (1L << bits)) {
			throw new IllegalArgumentException("truncating value " + val + " to " + bits + "-bit(s) integer");
		}
		
		for (int i=bits-1; i >= 0; --i) {
			boolean bit = ((val >> i) & 1) != 0;
			if (bit) {
				currentByte_ |= (1 << currentBitIndex_);
			}
			--currentBitIndex_;
			if (currentBitIndex_ < 0) {
				writeCurrentByte();
			}
		}
	}
	
	public void writeBytes(byte[] bytes) {
		if (bytes == null) {
			return;
		}
		if (currentBitIndex_ < 7) {
			for (int i = 0; i < bytes.length; ++i) {
				// Not byte-aligned, so bytes go through the bit path; a negative byte widens to a
				// negative int, which passes the range check and has only its low 8 bits written.
				write((int)bytes[i], 8);
			}
		} else {
			byteStream_.write(bytes, 0, bytes.length);
		}
	}

	public void writeByte(byte b) {
		writeBytes(new byte[] { b } );		
	}
	public byte[] toByteArray() {
		writeCurrentByte();
		byte[] bytes = byteStream_.toByteArray();
		byteStream_.reset();
		return bytes;
	}
	
	private void writeCurrentByte() {
		if (currentBitIndex_ < 7) {
			byteStream_.write(currentByte_);
			currentByte_ = (byte)0;
			currentBitIndex_ = 7; 
		}
	}
	
	public String toString() {
		byte[] bytes = byteStream_.toByteArray();
		if (bytes != null && bytes.length != 0) {			
			return StringUtils.toHexString(bytes);
		}
		return "--";
	}
}
