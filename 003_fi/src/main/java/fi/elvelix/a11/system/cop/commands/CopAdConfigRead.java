/*
 * Sends an empty request and decodes the reply into a 16-bit general settings value and one
 * setting byte per channel. getAdConfig then packs those channel settings into a bitmask, so
 * parseResponse must run first.
 */
package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a11.system.cop.CopV2Command;
import fi.elvelix.aseries.system.cop.interfaces.ICopAdConfigRead;

import java.io.IOException;

public class CopAdConfigRead extends CopV2Command implements ICopAdConfigRead
{
	private int m_adGeneralSettings;
	private int[] m_adSettings;

	public CopAdConfigRead()
	{
		super(1028, 1);
	}

	protected CopAdConfigRead( int copAddress, int retriesOnNoAnswer )
	{
		super(copAddress, retriesOnNoAnswer);
	}

	protected byte[] createData()
	{
		return NULL_DATA;
	}

	public void parseResponse( byte[] response ) throws IOException
	{
		// Bytes 0-1 are big-endian, so 0x01,0x2C gives 300.
		m_adGeneralSettings = (response[0] << 8) & 0xff00 |(response[1] & 0xff);
		byte noOfChannels = response[2];
		m_adSettings = new int[noOfChannels];

		byte entryLen = response[3];
		// Entries start at byte 4 and are entryLen bytes each. An entry holds a 1-based channel
		// number followed by that channel's setting byte.
		for(int i=4;i<4+(entryLen*noOfChannels);i+=entryLen)
		{
			byte channel = response[i];
			m_adSettings[channel-1] = response[i+1]&0xff;
		}
	}

	@Override
	public int getAdConfig()
	{
		int adConfig = 0;
		for( int i=0;i<m_adSettings.length;i++ )
		{
			// Bit 0 of channel i's setting goes to bit i of the result, so settings {1,0,1} give
			// 5.
			adConfig |= (m_adSettings[i]&1)<<(i);  
		}
		return adConfig;
	}

	public int getAdGeneralSettings()
	{
		return m_adGeneralSettings;
	}
}
