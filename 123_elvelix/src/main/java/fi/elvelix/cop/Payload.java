/*
 * Holds ignition flags and a six-byte buffer that data refers to after construction. copyData
 * copies whatever data refers to.
 */
package fi.elvelix.cop;

public final class Payload {
	public boolean ignition;

	public byte[] buffer;
	public byte[] data;
	public boolean ignitionValid;

	public Payload() {
		this.ignition = true;
		this.buffer = new byte[6];
		this.data = buffer;
	}

	public final byte[] copyData() {
		byte[] bb = new byte[this.data.length];
		System.arraycopy(this.data, 0, bb, 0, bb.length);
		return bb;
	}
}
