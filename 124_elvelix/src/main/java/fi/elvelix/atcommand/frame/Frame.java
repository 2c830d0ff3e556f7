/*
 * Wraps a byte array of 2 to 1024 bytes as a message whose byte 0 is the frame type and byte 1 a
 * status. Constructors that take or allocate an array go through setData's length check, while the
 * no-argument constructor leaves data null. The type stored at construction lets replaceData adopt
 * a response array and rewrite its header.
 */
package fi.elvelix.atcommand.frame;

import fi.elvelix.a1.system.cop.ICopV1Command;

/**
 * Rather simple data message object.
 * 
 * 
 */
public class Frame implements ICopV1Command {


	private int type;
	public volatile byte[] data;
	
	public static int formatVersion = 1;
	
	public static int errorCount, sentCount;

	public Frame(byte[] from, boolean updateVersion) {
		setData(from);
		type = from[0] & 0xff;
	}

	public Frame() {

	}
	public Frame(int size) {
		setData(new byte[size]);
	}

	public Frame(int msgType, int packetSize) {
		
		setData(new byte[packetSize]);
		type = msgType;
			setHeader(msgType);
		
	}

	public final byte[] getData() {
		return data;
	}

	public final void setData(byte[] data) {
		// Both bounds are inclusive: 2 and 1024 bytes pass, while 1 or 1025 throw.
		if (data.length < 2 || data.length > 1024) {
			throw new IllegalArgumentException("buf size:" + data.length);
		}
		this.data = data;
	}

	public byte[] getBuffer() {
		return data;
	}

	public void setBuffer(byte[] buffer) {
		setData(buffer);
	}

	/**
	 * Reads the current header byte, not the type field set at construction.
	 */
	public int getType() {
		return getHeader();
	}

	public byte[] getBytes(int start, int len) {
		byte[] b = new byte[len];
		System.arraycopy(data, start, b, 0, len);
		return b;
	}

	public void parseResponse(byte[] response) {
		replaceData(response);
	}

	public final void setHeader(int frameType) {
		data[0] = (byte) frameType;
	}

	public final int getHeader() {
		return data[0] & 0xff;
	}

	public final void setStatus(int messageIndex, int status) {
		data[1] = (byte) status;
	}
	
	/**
	 * Does nothing while type is 0, as for frames built from a size alone; otherwise the new array
	 * is kept without the setData length check.
	 */
	public void replaceData(byte[] newContent) {
		if (type!=0){
		  this.data = newContent;
		  setHeader(type);
		}
	}

	/**
	 * Reads four bytes from index from as an unsigned big-endian value, e.g. 00 00 01 02 gives
	 * 258.
	 */
	public static long readInt(int from, byte[] b) {
		int index = from;
		long value = 0;
		while (index < from + 3) {
			value = ((value + (b[index] & 0xff)) << 8);
			index++;
		}

		value += (b[index] & 0xff);
		return value;
	}

	public final boolean contentEquals(byte[] a, byte[] b) {
		if (a == null || b == null) {
			return false;
		}
		if (a.length != b.length) {
			return false;
		}
		for (int ai = 0; ai < a.length; ai++) {
			if (a[ai] != b[ai]) {
				return false;
			}
		}
		return true;
	}

	static {
		String[] types = { "CAN", //0
				"DIGI-TACHO",//1
				"N/A", //2
				"N/A",//3
				"CAN SEND",				//4
				"ACC", //5
				"COM1", //6
				"GLONASS", //7
				"TACHO-RDL", //8
				"FMS", //9
				"RA-HB", //10
				"N/A", //11
				"TRIP-REJ", //12
				"A9-COM2", //13
				"A9-KLINE"//14
		};
	}

}
