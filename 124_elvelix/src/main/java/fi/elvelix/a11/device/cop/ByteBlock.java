/*
 * Command block whose type code splits into subtype and low byte, with its data produced by the
 * subclass on first read and cached.
 */
package fi.elvelix.a11.device.cop;

/**
 * Block whose data is built on first access.
 */
public abstract class ByteBlock implements BlockHeader {
	public byte[] data;
	private int typeCode;
	private int sizeHint;

	public final static byte[] EMPTY = new byte[] {};

	public ByteBlock(int typeCode,int sizeHint) {
		this.typeCode = typeCode;
		this.sizeHint = sizeHint;
	}

	/**
	 * Always -2.
	 *
	 * @return the block kind
	 */
	public final int getKind() {
		// CopDriver.process sends a message through its block path only when the kind is -2.
		return -2;
	}

	public final void setData(byte[] data) {this.data = data;}

	public final byte[] getData() {
		// buildData runs only while data is null, so setData(null) makes the next read rebuild it.
		return data==null? data=buildData() : data;
	}

	protected abstract byte[] buildData();

	public final int getType() {
		return getKind();
	}

	public final byte[] getBuffer() {
		return getData();
	}

	public final void setBuffer(byte[] buffer) {
		setData(buffer);
	}

	public final byte[] getBytes(int start, int len) {
		byte[] b = new byte[len];
		System.arraycopy(getData(), start, b, 0, len);
		return b;
	}

	public void parseResponse(byte[] response) {
		handleResponse(response);
	}

	/**
	 * Does nothing by default; subclasses override it to consume the bytes given to parseResponse.
	 */
	protected void handleResponse(byte[] response) {
	}

	public final int getCommand() {
		return getSubtype();
	}

	public final int getSubCommand() {
		return getLowByte();
	}

	public final int getAdditionalInfo() {
		return getSize();
	}

	public final int getSubtype() {
		// High byte of the type code; e.g. 0x1234 gives subtype 0x12 and low byte 0x34.
		return (typeCode>>8) & 0xFF;
	}

	public final int getLowByte() {
		return typeCode & 0xFF;
	}

	public final int getSize() {
		return sizeHint;
	}

	public final static boolean equalBytes(byte[] b1,byte b2[]) {
		if (b1.length!=b2.length)
			return false;

		for (int i=0;i<b1.length;i++) {
			if (b1[i]!=b2[i])
				return false;
		}

		return true;
	}
}
