/*
 * Collects pin/value entries and serialises them into one write message. The message is two zero
 * bytes, the mode and level bytes, the entry count, the fixed entry size 2, and then each two-byte
 * entry in the order it was added. No method here removes entries, so each buildData resends every
 * entry added so far. parseResponse ignores the reply.
 */
package fi.elvelix.a11.commands;

import fi.elvelix.device.control.io.ports.PinWriter;
import fi.elvelix.a11.device.cop.ByteBlock;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class ParameterListMessage extends ByteBlock implements PinWriter {

	private int reserved = 0;

	private int channel = 0;

	private int level = 0;

	private Vector entries = new Vector();

	public ParameterListMessage() {
		super(1030, 128);
	}

	public final void setPinState(int pin, int value) {
		byte[] element = new byte[2];
		element[0] = (byte) pin;
		// With a two-byte element, this loop runs once with shift 0, so only the low byte of value
		// is kept; for example, 0x1FF is sent as 0xFF.
		for (int i = 1; i < element.length; i++) {
			int shift = 8 * (i - 1);
			int t = value >> shift;
			element[i] = (byte) t;
		}
		this.entries.addElement(element);
	}

	public final void setPinMode(int mode) {
		this.channel = mode;
	}

	public final void togglePin(int cycles) {
		this.level = cycles;
	}

	protected final byte[] buildData() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(this.reserved);
		out.write(this.reserved);
		out.write((byte) this.channel);
		out.write((byte) this.level);
		// write(int) keeps only the low byte, so an entry count above 255 wraps.
		out.write(this.entries.size());
		out.write(2);
		for (Enumeration e = this.entries.elements(); e.hasMoreElements();) {
			try {
				out.write((byte[]) e.nextElement());
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return out.toByteArray();
	}

	public final void parseResponse(byte[] buffer) {
	}
}
