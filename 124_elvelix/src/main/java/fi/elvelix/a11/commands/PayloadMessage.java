/*
 * Sends a payload to a channel. buildData frames it as the channel byte, a zero byte, then the
 * payload bytes. It returns null when no payload is set.
 */
package fi.elvelix.a11.commands;

import fi.elvelix.device.control.io.ports.PayloadSink;
import fi.elvelix.a11.device.cop.ByteBlock;

public final class PayloadMessage extends ByteBlock implements PayloadSink {

	private byte[] payload;

	private int channel;

	public PayloadMessage() {
		super(514, 128);
	}

	public PayloadMessage(int channel) {
		super(514, 128);
		this.channel = channel;
	}

	public final void setPayload(byte[] payload) {
		this.payload = payload;
		// Both this method and parseResponse reset the inherited data field to null.
		this.data = null;
	}

	public final byte[] buildData() {
		if (this.payload == null)
			return null;
		// Example: payload {7, 8} on channel 3 gives {3, 0, 7, 8}.
		byte[] data = new byte[this.payload.length + 2];
		data[0] = (byte) this.channel;
		data[1] = 0;
		System.arraycopy(this.payload, 0, data, 2, this.payload.length);
		return data;
	}

	public final void parseResponse(byte[] buffer) {
		this.data = null;
	}
}
