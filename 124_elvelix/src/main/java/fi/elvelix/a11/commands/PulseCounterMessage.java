/*
 * Enables pulse counters and reads their values. buildData sends one enable byte per counter: two
 * counters, both off at first. parseResponse walks the reply's entries and stores three 32-bit
 * values per counter in the count, rate and total arrays, at index counter number minus one. The
 * arrays grow when the reply names a higher counter, while the enable array stays at two. The
 * getters return the live arrays, and a resize replaces them, so a reference taken earlier goes
 * stale.
 */
package fi.elvelix.a11.commands;

import fi.elvelix.a11.device.cop.ByteBlock;
import java.io.ByteArrayOutputStream;

public final class PulseCounterMessage extends ByteBlock {

	private int pulseCount = 2;

	private int[] pulseEnabled;

	/**
	 * Initializers run in declaration order, so pulseCount is already 2 here and these arrays
	 * start with length 2.
	 */
	private long[] countValues = new long[this.pulseCount];

	private long[] rateValues = new long[this.pulseCount];

	private long[] totalValues = new long[this.pulseCount];

	public PulseCounterMessage() {
		super(1031, 1);
		this.pulseEnabled = new int[this.pulseCount];
	}

	public final long[] getRateValues() {
		return this.rateValues;
	}

	public final long[] getTotalValues() {
		return this.totalValues;
	}

	public final long[] getCountValues() {
		return this.countValues;
	}

	public final void setPulseEnabled(int counter, boolean state) {
		// Counters are numbered from 1; for example, counter 2 sets index 1.
		if ((counter < 1) || (counter > this.pulseEnabled.length)) {
			throw new IllegalArgumentException("Pulse counter number");
		}
		this.pulseEnabled[(counter - 1)] = (state ? 1 : 0);
	}

	protected final byte[] buildData() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < this.pulseCount; i++) {
			out.write(this.pulseEnabled[i]);
		}
		return out.toByteArray();
	}

	public final void parseResponse(byte[] buffer) {
		if (buffer == null || buffer.length < 2) {
			return;
		}
		// Byte 0 gives the entry count and byte 1 the length of each entry.
		byte num = buffer[0];
		byte elemLen = buffer[1];
		if (elemLen <= 0) {
			return;
		}
		int pos = 2;
		// Each entry: counter number followed by three big-endian 32-bit values
		while (pos < elemLen * num && pos + 12 < buffer.length) {
			byte pcntNumber = buffer[pos];
			System.out.println(new StringBuffer().append("pcntNumber: ").append(pcntNumber).toString());
			// Counter numbers below 1 are skipped, including bytes 0x80 and above, which are
			// negative as Java bytes.
			if (pcntNumber < 1) {
				pos += elemLen;
				continue;
			}
			if ((pcntNumber > this.countValues.length) || (pcntNumber > this.rateValues.length) || (pcntNumber > this.totalValues.length)) {
				// The arrays grow to exactly the counter number and keep their old values; for
				// example, counter 4 with length 2 gives length 4 with indexes 0 and 1 kept.
				byte newLength = pcntNumber;
				long[] t = this.countValues;
				this.countValues = new long[newLength];
				System.arraycopy(t, 0, this.countValues, 0, t.length);
				t = this.rateValues;
				this.rateValues = new long[newLength];
				System.arraycopy(t, 0, this.rateValues, 0, t.length);
				t = this.totalValues;
				this.totalValues = new long[newLength];
				System.arraycopy(t, 0, this.totalValues, 0, t.length);
			}
			// Bytes pos+1 to pos+4 are assembled big-endian. The long mask on the top byte keeps
			// the result unsigned, so FF FF FF FF gives 4294967295 rather than -1.
			this.countValues[(pcntNumber - 1)] = ((buffer[(pos + 4)] & 0xFF) | (buffer[(pos + 3)] << 8 & 0xFF00) | (buffer[(pos + 2)] << 16 & 0xFF0000) | (buffer[(pos + 1)] << 24 & 0xFF000000L));

			this.rateValues[(pcntNumber - 1)] = ((buffer[(pos + 8)] & 0xFF) | (buffer[(pos + 7)] << 8 & 0xFF00) | (buffer[(pos + 6)] << 16 & 0xFF0000) | (buffer[(pos + 5)] << 24 & 0xFF000000L));

			this.totalValues[(pcntNumber - 1)] = ((buffer[(pos + 12)] & 0xFF) | (buffer[(pos + 11)] << 8 & 0xFF00) | (buffer[(pos + 10)] << 16 & 0xFF0000) | (buffer[(pos + 9)] << 24 & 0xFF000000L));

			pos += elemLen;
		}
	}
}
