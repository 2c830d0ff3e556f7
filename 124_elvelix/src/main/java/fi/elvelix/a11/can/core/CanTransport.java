/*
 * Supplies buffers and a decoder for one exchange; setFrames receives the decoded frames.
 */
package fi.elvelix.a11.can.core;

public interface CanTransport
{
	byte[] getTxBuffer();

	byte[] getRxBuffer();

	FrameDecoder getDecoder();

	void setFrames(CanFrame[] frames);
}
