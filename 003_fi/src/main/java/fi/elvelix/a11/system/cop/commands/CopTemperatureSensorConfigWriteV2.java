/*
 * Builds the data of a temperature sensor configuration write command on top of the matching V2
 * read command. setConfig packs a sensor id and 16-bit max and min limits into a 7-byte settings
 * array, createData returns those bytes as the command data, and reset zeroes the settings and
 * clears the inherited bytes field.
 */
package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.aseries.system.cop.interfaces.ICopTemperatureConfigWrite;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CopTemperatureSensorConfigWriteV2 extends CopTemperatureSensorConfigReadV2 implements ICopTemperatureConfigWrite{

	byte[] m_settings;
	/**
	 * Constructor for V2 A11 driver
	 */
	public CopTemperatureSensorConfigWriteV2() {
		super(1281, 128);
		m_settings = new byte[7];
	}

	protected byte[] createData() {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			buffer.write(m_settings);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return buffer.toByteArray();
	}

	public void setConfig(int id, int max, int min) {
		m_settings[0] = (byte)(0x00);
		// Bytes 0 and 1 are set before the id is checked, so a rejected id still changes them.
		// Only id 1 is accepted, and limits go high byte first: max 300 (0x012C) gives 0x01 then
		// 0x2C. Bits above 16 are dropped.
		m_settings[1] = (byte)(0x0F & id);
        switch (id) {
            case 1:
                m_settings[2] = (byte)(0x04);
                m_settings[3] = (byte)(0xFF & (max >> 8));
                m_settings[4] = (byte)(0xFF & max);
                m_settings[5] = (byte)(0xFF & (min >> 8));
                m_settings[6] = (byte)(0xFF & min);
                break;
            default:
                throw new IllegalArgumentException("Invalid sensor type!");
        }		
	}
	
	public void reset(){
		m_settings = new byte[7];
		m_settings[0] = 0x00;
		m_settings[1] = 0x00;
		m_settings[2] = 0x00;
		m_settings[3] = 0x00;
		m_settings[4] = 0x00;
		m_settings[5] = 0x00;
		m_settings[6] = 0x00;
		bytes = null;
	}

}
