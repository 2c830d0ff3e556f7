/*
 * Decodes the accelerometer configuration reply held in m_buffer. Byte 2 holds presence flags that
 * decide whether the frequency, matrix and event limit are returned or replaced by 0 or null. The
 * other getters read fixed offsets as big-endian values.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

/**
 * Command for acceleration config read from COP.
 * (COP CBID: 0xA1
 * response length: 56 bytes)
 * 
 * @see CopV1Command
 */
public class CopAccConfigRead extends CopV1Command {
	
	public CopAccConfigRead() {
		super(COP_ACC_CONFIG_READ, 0x38);
	}
	
	public int getFrequency() {
		// When bit 0x02 of byte 2 is clear, 0 is returned instead of byte 3.
		if (0 != (m_buffer[2] & 0x02)) {
			return m_buffer[3] & 0xff;
		} else {
			return 0;
		}
	}
	
	public float getZScale() { 
		return Float.intBitsToFloat((((int)m_buffer[6] & 0xff)<<24) + (((int)m_buffer[7] & 0xff)<<16)
				+ (((int)m_buffer[8] & 0xff)<<8) + ((int)m_buffer[9] & 0xff));
	}
	
	public int getConfig() {
		return (((int)m_buffer[4] & 0xff)<<8) + ((int)m_buffer[5] & 0xff);
	}
	
	/**
	 * Nine floats of four big-endian bytes each span offsets 10 to 45, so the third element reads
	 * bytes 18 to 21. The method returns null when flag 0x04 is clear.
	 */
	public float[] getMatrix() {
		if (0 != (m_buffer[2] & 0x04)){
			float[] matrix = new float[9];
			int pos = 10;
			for (int count = 0; count < 9; count++) {
				matrix[count] = Float.intBitsToFloat((((int)m_buffer[pos++] & 0xff)<<24) + (((int)m_buffer[pos++] & 0xff)<<16)
						+ (((int)m_buffer[pos++] & 0xff)<<8) + ((int)m_buffer[pos++] & 0xff));
			}
			return matrix;
		} else {
			return null;
		}
	}
	
	/**
	 * Uses the same 36 bytes and flag as getMatrix, but leaves them undecoded.
	 */
	public byte[] getMatrixBytes() {
		if (0 != (m_buffer[2] & 0x04)){
			byte[] matrix = new byte[36];
			System.arraycopy(m_buffer, 10, matrix, 0, matrix.length);
			return matrix;
		} else {
			return null;
		}
	}

	public int getRange() {
		return (int)m_buffer[49] & 0xFF;
	}

	public int getAccEventLimit() {
		if((m_buffer[2] & 0x20) != 0)
			return (((int)m_buffer[50] & 0xff)<<8) + ((int)m_buffer[51] & 0xff);
		return 0;
	}
	
	public float getAlpha() { 
		return Float.intBitsToFloat((((int)m_buffer[52] & 0xff)<<24) + (((int)m_buffer[53] & 0xff)<<16)
				+ (((int)m_buffer[54] & 0xff)<<8) + ((int)m_buffer[55] & 0xff));
	}
}
