/*
 * Requests a data block for one channel. buildData sends the channel byte and a zero.
 * parseResponse takes bit 0 of reply byte 1 as the pending flag and copies every byte after the
 * first two into the payload.
 */
package fi.elvelix.a11.commands;

import fi.elvelix.device.control.io.ports.PayloadSource;
import fi.elvelix.a11.device.cop.ByteBlock;

public final class DataBlockMessage extends ByteBlock implements PayloadSource {

	private int channel;

	private byte[] payload;

	private boolean pending;

	public DataBlockMessage() {
		super(515, 1);
	}

	public DataBlockMessage(int channel) {
		super(515, 1);
		this.channel = channel;
	}

	public final byte[] getPayload() {
		return this.payload;
	}

	public final void parseResponse(byte[] buffer) {
		// Reading buffer[1] needs a reply of at least two bytes.
		this.pending = ((buffer[1] & 0x1) != 0);
		if (buffer.length > 2) {
			this.payload = new byte[buffer.length - 2];
			System.arraycopy(buffer, 2, this.payload, 0, this.payload.length);
		} else {
			this.payload = null;
		}
	}

	protected final byte[] buildData() {
		return new byte[] { (byte) this.channel, 0 };
	}

	/**
	 * The count is the payload length, or 1 when there is no payload but the pending flag is set,
	 * and otherwise 0.
	 */
	public final int getPayloadLength() {
		int count = 0;
		if (this.payload != null)
			count += this.payload.length;
		else if (this.pending) {
			count++;
		}
		return count;
	}
}
