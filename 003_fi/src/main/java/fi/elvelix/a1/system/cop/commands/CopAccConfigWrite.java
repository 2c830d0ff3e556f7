/*
 * Builds the accelerometer configuration command. Each setter writes its field at a fixed offset
 * and sets a bit in byte 1 that marks the field as being written. The Z-scale is kept in a static
 * field, so the last value set by any instance goes into bytes 5 to 8 in every later constructor
 * call and clearCmd.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

/**
 * Command for Accelerometer sensor config write to COP.
 * The Z-scaling factor is kept between instances and written to every new command.
 * (COP CBID: 0xA0
 * command length: 55 bytes)
 * 
 * @see CopV1Command
 */

public class CopAccConfigWrite extends CopV1Command {
	
	public static final int CONFIG_ACC_SENSOR_ACTIVATED = 0x01;
	public static final int CONFIG_ACC_SENSOR_DEACTIVATED = 0x00;
	
	public static final int CONFIG_ACC_SENSOR_SAMPLING_ENABLED = 0x02;
	public static final int CONFIG_ACC_SENSOR_SAMPLING_DISABLED = 0x00;
	
	public static final int CONFIG_ACC_SENSOR_CALIBRATION_ENABLED = 0x04;
	public static final int CONFIG_ACC_SENSOR_CALIBRATION_DISABLED = 0x00;
	
	public static final int CONFIG_ACC_SENSOR_ACC_BASED_RA_HB_CF_ENABLED = 0x08;
	public static final int CONFIG_ACC_SENSOR_ACC_BASED_RA_HB_CF_DISABLED = 0x00;
	
	
	public static final int CONFIG_ACC_LIMIT_EXCEEDED_EVENT_ENABLED = 0x10;
	public static final int CONFIG_ACC_LIMIT_EXCEEDED_EVENT_DISABLED = 0x00;
	public static final int CONFIG_ACC_LPF_ENABLED = 0x20;
	public static final int CONFIG_ACC_LPF_DISABLED = 0x00;
	
	private static float m_ZScalingFactor = 1;
	
	public CopAccConfigWrite(){
		super(0x37);
		setType(COP_ACC_CONFIG_WRITE);
		setZScale(m_ZScalingFactor); //Default
	}
	
	/**
	 * Zeroes the whole command, including the change mask in byte 1 and the matrix checksum, then
	 * restores the type and the shared Z-scale, so the setters must be called again afterwards.
	 */
	public void clearCmd()
	{
		for (int a = 0; a<m_buffer.length; a++)
		{
			m_buffer[a] = 0;
		}
		setType(COP_ACC_CONFIG_WRITE);
		setZScale(m_ZScalingFactor); 
	}
	
	/**
	 * Set new orientation matrix to COP 
	 * @param matrix matrix values
	 */
	public void setMatrix(float[] matrix) {
		// The matrix fills bytes 9 to 44 as nine big-endian floats, and the checksum over that
		// region is recomputed here.
		int pos = 9; 
		for (int count = 0; count < 9; count++) {
			int intf = Float.floatToIntBits(matrix[count]);
			m_buffer[pos++] = (byte)((intf >> 24) & 0xff);
			m_buffer[pos++] = (byte)((intf >> 16) & 0xff);
			m_buffer[pos++] = (byte)((intf >> 8) & 0xff);
			m_buffer[pos++] = (byte)(intf & 0xff);
		}
		m_buffer[1] |= 0x04;
		calcChecksum();
	}
	
	public void clearMatrix() {
		// 0x0c sets both the matrix bit 0x04 and bit 0x08.
		m_buffer[1] |= 0xc;
	}

	
	/**
	 * Setting sampling frequency
	 * @param frequency
	 */
	public void setSamplingFrequency(int frequency) {
		// Only the low four bits are kept, so 0x13 is sent as 0x03.
		m_buffer[2] = (byte)(frequency & 0x0f);
		m_buffer[1] |= 0x02;
	}
	
	/**
	 * Set module functionality config
	 * @param config
	 */
	public void setConfig(int config) {
		// Only the low byte is stored, which also overwrites the bit 0x20 that setLPFAlpha sets,
		// so call setLPFAlpha after this to keep it.
		m_buffer[4] = (byte) (config & 0xFF);
		m_buffer[1] |= 0x01;
	}
	
	public void setRange(int range) {
		m_buffer[48] = (byte)(range & 0xff);
		m_buffer[1] |= 0x40;
	}
	
	public void setAccEventLimit(int limit)
	{
		m_buffer[49] = (byte) ((limit >> 8) & 0xff);
		m_buffer[50] = (byte) (limit & 0xff);
		// 0x21 marks both the event limit and the config byte as written.
		m_buffer[1] |= 0x21;
		
	}
	
	public void setLPFAlpha(float alpha) {
		int intf = Float.floatToIntBits(alpha);
		m_buffer[51] = (byte)((intf >> 24) & 0xff);
		m_buffer[52] = (byte)((intf >> 16) & 0xff);
		m_buffer[53] = (byte)((intf >> 8) & 0xff);
		m_buffer[54] = (byte)(intf & 0xff);
		m_buffer[1] |= 0x80;
		
		// A nonzero alpha also sets config bit 0x20 in byte 4, and zero clears it.
		if (alpha != 0.0f)
		{
			m_buffer[4] |= 0x20;
		}else
		{
			m_buffer[4] &= 0xFF-0x20;
		}	
	}
	
	public void setZScale(float value) {
		// Because the field is static, this value also becomes the default for commands created
		// later.
		m_ZScalingFactor = value;
		int intf = Float.floatToIntBits(m_ZScalingFactor);
		m_buffer[5] = (byte) ((intf >> 24) & 0xff);
		m_buffer[6] = (byte) ((intf >> 16) & 0xff);
		m_buffer[7] = (byte) ((intf >> 8) & 0xff);
		m_buffer[8] = (byte) (intf & 0xff);
	}
	
	/**
	 * Sums bytes 9 to 46 as signed values, adds 0xff and stores the low byte at 47; if the region
	 * is all zero, the stored result is 0xff.
	 */
	private void calcChecksum() {
		int checksum = 0;
		for (int a = 9; a<47; a++)
		{
			checksum += m_buffer[a];
		}
		checksum += 0xff;
		m_buffer[47] = (byte)((byte)checksum&0xff);
	}
	
}
