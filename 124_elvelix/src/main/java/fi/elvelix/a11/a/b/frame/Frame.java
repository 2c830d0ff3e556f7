package fi.elvelix.a11.a.b.frame;

import fi.elvelix.a11.can.core.CanFrame;
import fi.elvelix.a11.can.core.CanFrameDecoder;
import fi.elvelix.a11.can.core.CanTransport;
import fi.elvelix.a11.can.core.FrameDecoder;

/**
 * Transport for a single CIF transfer: holds the data to send and the frames read back.
 *
 * @see FrameView
 */
public final class Frame implements CanTransport {
	/**
	 * The first length bytes are sent; bytes past length keep whatever an earlier, longer load
	 * left there.
	 */
	private byte[] header = new byte[8];
	private int sequence;
	private int length;
	private boolean started;
	private CanFrame[] children;

	/**
	 * One decoder instance is shared by every Frame.
	 */
	private static CanFrameDecoder state = new CanFrameDecoder();

	/**
	 * Copies up to 8 bytes of the given data to the transmit buffer.
	 * @param extended not used
	 * @param channel not used
	 * @param data frame data to send
	 */
	public void load(boolean extended, int channel, byte[] data) {
		started = true;
		sequence = 1;

		// Data longer than 8 bytes is truncated; a null array throws here.
		length = Math.min(8, data.length);
		System.arraycopy(data, 0, header, 0, length);
	}

	public byte[] getTxBuffer() {
		return this.header;
	}

	public FrameDecoder getDecoder() {
		return Frame.state;
	}

	/**
	 * Header is 6 bytes: a big-endian 32-bit sequence, a state byte of 2 once loaded or 0 before,
	 * then the length byte.
	 */
	public byte[] getRxBuffer() {
		byte[] hBuf = new byte[6];
		hBuf[0] = (byte) (sequence >>> 24);
		hBuf[1] = (byte) (sequence >> 16);
		hBuf[2] = (byte) (sequence >>  8);
		hBuf[3] = (byte)  sequence;
		hBuf[4] = (byte) (started ? 2 : 0);
		hBuf[5] = (byte) length;
		return hBuf;
	}

	public void setFrames(CanFrame[] frames) {
		children = frames;
	}

	public CanFrame[] getChildren() {
		return children;
	}
}
