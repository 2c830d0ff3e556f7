/*
 * Reads a table from the device. buildData sends no payload, and parseResponse keeps the whole
 * reply for the getters. getPcntConfig scans fixed-size entries for a pin, and the other two
 * getters read reply bytes 2 and 3 as unsigned values.
 */
package fi.elvelix.a11.commands;

import fi.elvelix.aseries.system.cop.interfaces.ICopPulseCounterConfigRead;
import fi.elvelix.a11.device.cop.ByteBlock;

public final class ConfigTableMessage extends ByteBlock implements ICopPulseCounterConfigRead {

	/**
	 * Until parseResponse runs, this holds 20 zero bytes, so getPcntConfig returns -1 (entry size
	 * 0) and the other getters return 0.
	 */
	private byte[] table = new byte[20];

	public ConfigTableMessage() {
		super(1030, 1);
	}

	protected final byte[] buildData() {
		return ByteBlock.EMPTY;
	}

	public final void parseResponse(byte[] buffer) {
		this.table = buffer;
	}

	public final int getPcntConfig(int pin) {
		// Entries start at offset 6: entry size at [5], entry count at [4]
		if (this.table == null || this.table.length < 6) {
			return -1;
		}
		byte k = this.table[5];
		byte m = this.table[4];
		// A size byte of 0x80 or more is negative as a Java byte and also yields -1; a size of
		// zero would otherwise never advance j.
		if (k <= 0) {
			return -1;
		}
		// The end is capped at the buffer length; for example, size 2 and count 3 give end 12, so
		// entries start at 6, 8 and 10.
		int n = Math.min(6 + (k * m), this.table.length);
		for (int j = 6; j + 1 < n; j += k) {
			if (this.table[j] == pin) {
				return this.table[j + 1];
			}
		}
		return -1;
	}

	public final int getPcntHysteresis() {
		return this.table[3]&0xff;
	}

	public final int getPcntDinReferenceLevel() {
		return this.table[2]&0xff;
	}
}
