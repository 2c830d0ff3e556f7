package fi.elvelix.cop.cache.message;

import fi.elvelix.modem.command.BufferReader;
import fi.elvelix.cop.cache.CopMessage;

public final class DataResponse extends CopMessage implements BufferReader {
	
	private int channel;
	private byte[] payload2;
	private boolean hasExtra;
	
	public DataResponse() {
		super(515, 1);
	}
	
	public DataResponse(int index) {
		super(515, 1);
		this.channel = index;
	}
	
	public final byte[] getPayload2() {
		return payload2;
	}
	
	/**
	 * Bit 0 of byte 1 sets hasExtra. Bytes from index 2 on become payload2, which is null when
	 * there are none.
	 */
	public final void parseResponse(byte[] data) {
		hasExtra = (data[1] & 0x01) != 0;
		if (data.length > 2) {
			payload2 = new byte[data.length - 2];
			System.arraycopy(data, 2, payload2, 0, payload2.length);
		} else {
			payload2 = null;
		}
	}
	
	protected final byte[] buildPayload() {
		return new byte[] {
				(byte) channel,
				0};
	}

	/**
	 * Returns the payload2 length. Without payload2, returns 1 if hasExtra is set, else 0.
	 */
	public final int getLength() {
		int ret = 0;
		if (payload2 != null) {
			ret += payload2.length;
		} else if (hasExtra) {
			ret++;
		}
		return ret;
	}
}
