package fi.elvelix.cop.cache.message;

import fi.elvelix.modem.command.BufferReader;
import fi.elvelix.cop.cache.CopMessage;

public final class DataResponse extends CopMessage implements BufferReader {
	
	private int channel;
	private byte[] serialData;
	private boolean hasExtra;
	
	public DataResponse() {
		super(515, 1);
	}
	
	public DataResponse(int index) {
		super(515, 1);
		this.channel = index;
	}
	
	public final byte[] getSerialData() {
		return serialData;
	}
	
	/**
	 * Bit 0 of byte 1 sets hasExtra. Bytes from index 2 on become serialData, which is null when
	 * there are none.
	 */
	public final void parseResponse(byte[] data) {
		hasExtra = (data[1] & 0x01) != 0;
		if (data.length > 2) {
			serialData = new byte[data.length - 2];
			System.arraycopy(data, 2, serialData, 0, serialData.length);
		} else {
			serialData = null;
		}
	}
	
	protected final byte[] buildPayload() {
		return new byte[] {
				(byte) channel,
				0};
	}

	/**
	 * Returns the serialData length. Without serialData, returns 1 if hasExtra is set, else 0.
	 */
	public final int getLength() {
		int ret = 0;
		if (serialData != null) {
			ret += serialData.length;
		} else if (hasExtra) {
			ret++;
		}
		return ret;
	}
}
