/*
 * Builds a settings write whose data is the inherited 12-byte buffer itself. Each setter places
 * its value in fixed bytes. Both constructors first set the period to 8. parseResponse is empty,
 * so the buffer keeps what was set, and the inherited getResultCode reads back the delay bytes.
 */
package fi.elvelix.a11.commands;

import fi.elvelix.device.control.io.ports.PulseConfig;
import fi.elvelix.device.control.io.ports.ResultSource;

public final class DeviceSettingsMessage extends ValueMessage implements ResultSource, PulseConfig {

	public DeviceSettingsMessage() {
		super(513, 128);
		setPeriod(8);
	}

	public DeviceSettingsMessage(int address) {
		super(513, 128);
		setPeriod(8);
		// Byte 0 holds the address; the no-argument constructor leaves it 0.
		this.buffer[0] = (byte) address;
	}

	public final void parseResponse(byte[] parameters) {
	}

	protected final byte[] buildData() {
		return this.buffer;
	}

	public final void setPulseWidth(int width) {
		this.buffer[1] = (byte) width;
	}

	public final void setPulseCount(int pulses) {
		this.buffer[2] = (byte) pulses;
	}

	public final void setPeriod(int period) {
		this.buffer[3] = (byte) period;
	}

	public final void setDelay(int delay) {
		// The delay is stored big-endian in bytes 4 to 7; for example, 0x01020304 gives 1, 2, 3,
		// 4.
		this.buffer[4] = (byte) (delay >>> 24);
		this.buffer[5] = (byte) (delay >> 16);
		this.buffer[6] = (byte) (delay >> 8);
		this.buffer[7] = (byte) (delay >> 0);
	}

	public final void setDuty(int duty) {
		this.buffer[8] = (byte) duty;
	}

	public final void setPhase(int phase) {
		this.buffer[9] = (byte) phase;
	}
}
