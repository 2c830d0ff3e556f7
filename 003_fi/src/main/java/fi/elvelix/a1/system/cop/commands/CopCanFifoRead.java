/*
 * Holds the CAN FIFO reply. parseResponse adopts the reply array as m_buffer and caches the 64-bit
 * updated-frame mask from bytes 12 to 19, after which the getters read the header counters,
 * machine time and 8-byte frames. Frames are addressed at offset 12 plus 8 times the frame number,
 * so frame 1 begins at byte 20, right after the mask.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

/**
 * Command for CAN FIFO reading from COP.
 * (COP CBID: 0x5A, resp 540 bytes) 
 */
public class CopCanFifoRead extends CopV1Command {
	public static final int BUFFER_LENGTH = 540;
	private long m_upd;

	public CopCanFifoRead() {
		super(BUFFER_LENGTH);
		setType(COP_CAN_FIFO_READ);
	}

	public void parseResponse(byte[] bytes) {
		// The reply array itself becomes the buffer, so every getter reads it directly, and the
		// type is then set on it again.
		m_buffer = bytes;
		setType(COP_CAN_FIFO_READ);
		m_upd = ((long)(m_buffer[12] & 0xFF) << 56)
			  | ((long)(m_buffer[13] & 0xFF) << 48)
			  | ((long)(m_buffer[14] & 0xFF) << 40)
			  | ((long)(m_buffer[15] & 0xFF) << 32)
			  | ((long)(m_buffer[16] & 0xFF) << 24)
			  | ((long)(m_buffer[17] & 0xFF) << 16)
			  | ((m_buffer[18] & 0xFF) << 8)
			  | (m_buffer[19] & 0xFF);
	}

	public int getFrameCount() {
		return m_buffer[2] & 0xFF;
	}

	public int getFifoLeft() {
		return m_buffer[3] & 0xFF;
	}

	public long getMachineTime() {
		return ((long)(m_buffer[4] & 0xFF) << 56)
				| ((long)(m_buffer[5] & 0xFF) << 48)
				| ((long)(m_buffer[6] & 0xFF) << 40)
				| ((long)(m_buffer[7] & 0xFF) << 32)
				| ((long)(m_buffer[8] & 0xFF) << 24)
				| ((m_buffer[9] & 0xFF) << 16)
				| ((m_buffer[10] & 0xFF) << 8)
				| (m_buffer[11] & 0xFF);
	}

	public long getUpdatedFlagsLong() {
		return m_upd;
	}

	/**
	 * Frame numbers are 1-based, so frame 1 tests bit 0 and frame 64 tests bit 63.
	 */
	public boolean isFrameUpdated(int frame) {
		frame--;
		return (m_upd & (1L << frame)) != 0;
	}

	public byte[] getFramesRaw() {
		byte[] mapped = new byte[512];
		System.arraycopy(m_buffer, 20, mapped, 0, mapped.length);
		return mapped;
	}
	
	public byte[] getFms2FramesRaw() {
		// From SPI version 4, the 128 bytes are gathered from five runs: 5 frames from frame 1, 1
		// frame from frame 22, 4 from frame 10, 2 from frame 15 and 4 from frame 18, which exactly
		// fills the array.
		if(SPI_VERSION >=4)
		{
			byte[] mapped = new byte[128];
			int pos = 0; 
			pos = copyFrames(mapped, pos, 40, 1);
			pos = copyFrames(mapped, pos, 8, 22);
			pos = copyFrames(mapped, pos, 32, 10);
			pos = copyFrames(mapped, pos, 16, 15);
			pos = copyFrames(mapped, pos, 32, 18);
			return mapped;
		}else
		{
			// Older versions take frames 1 to 16 as one block.
			byte[] mapped = new byte[128];
			System.arraycopy(m_buffer, 20, mapped, 0, mapped.length);
			return mapped;
		}
	}
	
	private int copyFrames(byte[] mapped, int pos, int len, int val)
	{
		int offTo = val;
		// For example, val 22 reads from offset 188.
		int offFrom = 12+(8*offTo);
		System.out.println("copyFrames: "+offFrom+" len:"+len+" offset:"+pos);
		System.arraycopy(m_buffer, offFrom, mapped, pos, len);
		pos += len;
		return pos;
	}

	public byte[] getFrameRaw(int frame) {
		byte[] mapped = new byte[8];
		System.arraycopy(m_buffer, 12 + (8 * frame), mapped, 0, mapped.length);
		return mapped;
	}

}
