package fi.elvelix.atcommand.frame;

import fi.elvelix.protocol.message.Versioned;

/**
 * Holder with public fields. It starts with a 6-byte buffer that payload shares.
 */
public final class ByteStore {

	/**
	 * The byte array contained by this object.
	 * 
	 */
	public byte[] buffer = new byte[3 << 1];

	/**
	 * The handler associated with this object.
	 * 
	 */
	public Versioned handler;

	/**
	 * If this object is considered ready for usage (true) or not (false).
	 * 
	 */
	public boolean active = true;

	/**
	 * Flag for marking this buffer.
	 * 
	 */
	public boolean flagged;

	/**
	 * The payload data; initially the same array as buffer.
	 * 
	 */
	public byte[] payload = buffer;

	/**
	 * Method <code>copyPayload</code> makes a copy of the payload data and
	 * returns it.
	 * 
	 */
	public final byte[] copyPayload() {
		// Copies the whole payload array, so the result has the same length as payload, not the
		// length of any used part.
		byte[] cp = new byte[payload.length];
		System.arraycopy(payload, 0, cp, 0, cp.length);
		return cp;
	}
}
