/*
 * Builds a 12-byte configuration frame in the buffer inherited from StatusRequest; each setter
 * stores the low 8 bits of its argument at a fixed offset, and that same buffer is sent as the
 * payload. The rate byte defaults to 8, and responses are ignored.
 */
package fi.elvelix.cop.cache.message;

import fi.elvelix.modem.command.Checkable;
import fi.elvelix.modem.command.Notifier;

public final class ConfigRequest extends StatusRequest implements Checkable, Notifier {

	public ConfigRequest() {
		super(513, 128);
		setRate(8);
	}
	
	public ConfigRequest(final int code) {
		super(513, 128);
		setRate(8);
		buffer[0] = (byte) code;
	}

	protected final byte[] buildPayload() {
		return buffer;
	}

	public final void setMode(int calculateMode) {
		buffer[1] = (byte) calculateMode;
	}

	public final void setChannel(final int index) {
		buffer[2] = (byte) index;
	}
	public final void setRate(final int index) {
		buffer[3] = (byte) index;
	}
	public final void setAddress(int value) {
		// Address is stored big-endian: 0x0A0B0C0D gives bytes 4 to 7 as 0A 0B 0C 0D.
		buffer[4] = (byte) ((value >>> 24) & 0xff);
		buffer[5] = (byte) ((value >> 16) & 0xff);
		buffer[6] = (byte) ((value >> 8) & 0xff);
		buffer[7] = (byte) (value & 0xff);
	}

	public final void setLevel(int i) {
		buffer[8] = (byte) i;
	}

	public final void setTimeout(int i) {
		buffer[9] = (byte) i;
	}
	
	public final void parseResponse(byte[] data) {
		// Not needed
	}
}
