/*
 * Reads a value for an address. buildData sends the address byte alone, and parseResponse replaces
 * the buffer with the reply. getResultCode reads bytes 4 to 7 of the buffer as a big-endian int,
 * and applyTo compares a PulseConfig's buffer with this one through equalBytes.
 */
package fi.elvelix.a11.commands;

import fi.elvelix.device.control.io.ports.PulseConfig;
import fi.elvelix.device.control.io.ports.ResultSource;
import fi.elvelix.a11.device.cop.ByteBlock;

public class ValueMessage extends ByteBlock implements ResultSource {

	protected byte[] buffer = new byte[12];

	private int address;

	public ValueMessage(int address) {
		super(513, 1);
		this.address = address;
	}

	protected ValueMessage(int address, int mode) {
		// This constructor does not store its address, so address stays 0 unless a subclass writes
		// it elsewhere.
		super(513, 128);
	}

	protected byte[] buildData() {
		byte[] data = new byte[1];
		data[0] = (byte) this.address;
		return data;
	}

	public void parseResponse(byte[] buffer) {
		this.buffer = buffer;
	}

	public final int getResultCode() {
		return ((this.buffer[4] & 0xFF) << 24) + ((this.buffer[5] & 0xFF) << 16) + ((this.buffer[6] & 0xFF) << 8) + (this.buffer[7] & 0xFF);
	}

	public final boolean applyTo(PulseConfig pulseConfig) {
		byte[] configBytes = pulseConfig.getBuffer();
		return equalBytes(configBytes, this.buffer);
	}
}
