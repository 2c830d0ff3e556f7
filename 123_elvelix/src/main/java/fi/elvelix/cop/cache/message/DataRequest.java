package fi.elvelix.cop.cache.message;

import fi.elvelix.modem.command.BufferSender;
import fi.elvelix.cop.cache.CopMessage;

/** Request carrying a data block for one channel: the payload is the channel index,
 * a zero byte and the data.
 */
public final class DataRequest extends CopMessage implements BufferSender {

	private int channel;
	private byte[] data;

	public DataRequest() {
		super(514, 128);
	}
	
	public DataRequest(final int index) {
		super(514, 128);
		this.channel = index;
	}
	
	/**
	 * Clearing the cached payload makes the next send rebuild it from the new array.
	 */
	public final void setData(byte[] data) {
		this.data = data;
		payload = null;	// Clear payload cache, just in case data has changed since last time...
	}

	public final byte[] buildPayload() {
		// With no data set, no payload is built.
		if (data == null) {
			return null;
		}
		// For channel 3 and data {9, 8}, the payload is {3, 0, 9, 8}.
		byte[] payload = new byte[2 + data.length];
		payload[0] = (byte) channel;	// Index
		payload[1] = (byte) 0;
		System.arraycopy(data, 0, payload, 2, data.length);
		return payload;
	}

	public final void parseResponse(byte[] data) {
		payload = null;
	}
}
