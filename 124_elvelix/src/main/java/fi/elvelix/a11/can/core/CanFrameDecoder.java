package fi.elvelix.a11.can.core;

/**
 * Decodes a buffer: bytes 1, 3 and 4 hold channel, frame count and payload length; frames start at
 * offset 5.
 */
public final class CanFrameDecoder implements FrameDecoder
{
	public CanFrame[] decode(byte[] buf)
	{
		// Buffers shorter than the five header bytes give an empty array.
		if(buf.length < 5)
		{
			return new CanFrame[0];
		}

		int offset = 5;
		int frameCount = buf[3] & 0xff;
		int frameLength = buf[4] & 0xff;
		int channel = (buf[1] & 0xff);
		
		CanFrame[] frames = new CanFrame[frameCount];
		int decoded = 0;

		for(int frameIndex = 0; frameIndex < frameCount; frameIndex++ )
		{
			// stop when the buffer cannot hold the payload and its two length bytes
			if(offset < 0 || frameLength + 2 > buf.length - offset)
			{
				break;
			}

			CanFrameData frame = new CanFrameData();

			// copy data from buffer to array
			frame.payload = new byte[frameLength];
			System.arraycopy(buf, offset, frame.payload, 0, frameLength);

			// read extra data if length is non-zero
			int lengthOffset = offset + frameLength;
			// Big-endian 16-bit length after the payload, e.g. bytes 01 02 give 258.
			int extraLength = ((buf[lengthOffset] & 0xff) << 8) + (buf[lengthOffset + 1] & 0xff);

			// stop when the extra data does not fit in the buffer
			if(extraLength > buf.length - (lengthOffset + 2))
			{
				break;
			}

			if(extraLength > 0)
			{
				// copy data from buffer to array
				frame.extraData = new byte[extraLength];
				System.arraycopy(buf, lengthOffset + 2, frame.extraData, 0, frame.extraData.length);
			}

			frame.channel = channel;
			frames[frameIndex] = frame;
			decoded++;

			// skip payload, two length bytes and extra data; -1 when past the end
			int nextOffset = lengthOffset + 2 + extraLength;
			// -1 marks the end so the bounds check at loop start stops decoding.
			offset = nextOffset >= buf.length ? -1 : nextOffset;

			if(offset >= buf.length)
			{
				break;
			}
		}

		// Shrinks the array when the buffer ended early, so it never holds null slots.
		if(decoded < frameCount)
		{
			CanFrame[] complete = new CanFrame[decoded];
			System.arraycopy(frames, 0, complete, 0, decoded);
			frames = complete;
		}
		
		return frames;
	}
}
