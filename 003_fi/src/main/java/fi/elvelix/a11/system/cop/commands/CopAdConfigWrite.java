/*
 * Builds a write request in the layout the read command decodes: general settings, the count of
 * channels to change, entry length 2, then channel and value pairs. Channels still holding
 * AD_SETTING_NO_CHANGE are left out of both the count and the pairs. setAdConfig marks all four
 * channels as changed. reset returns every channel to the unchanged state and sets bytes back to
 * null.
 */
package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.aseries.system.cop.interfaces.ICopAdConfigWrite;

import java.io.ByteArrayOutputStream;

public class CopAdConfigWrite extends CopAdConfigRead implements ICopAdConfigWrite
{
	private int m_adGeneralSettings;

	private static final int AD_SETTING_NO_CHANGE = -1;
	private static final int AD_SETTING_ENTRY_LEN = 2;

	/**
	 * Array index 0-3 is sent as channel number 1-4, matching the 1-based numbers the read reply
	 * uses.
	 */
	private int [] m_adSettings = { AD_SETTING_NO_CHANGE,AD_SETTING_NO_CHANGE,AD_SETTING_NO_CHANGE,AD_SETTING_NO_CHANGE };

	public CopAdConfigWrite()
	{
		super(1028, 128);
	}

	@Override
	protected byte[] createData()
	{
		ByteArrayOutputStream strm = new ByteArrayOutputStream();
		
		strm.write( m_adGeneralSettings>>8 &0xff );
		strm.write( m_adGeneralSettings &0xff );
		
		int noOfChannels = 0;
		for( int i=0;i<m_adSettings.length;i++ )
		{
			if(m_adSettings[i]!=AD_SETTING_NO_CHANGE)
			{
				noOfChannels++;
			}
		}
		// If no channel has been set, the count is 0 and only the four header bytes are sent.
		strm.write(noOfChannels);

		strm.write(AD_SETTING_ENTRY_LEN);
		
		for( int channel=0;channel<m_adSettings.length;channel++ )
		{
			if(m_adSettings[channel]!=AD_SETTING_NO_CHANGE)
			{
				strm.write(channel+1);
				strm.write(m_adSettings[channel]);
			}
		}

		return strm.toByteArray();
	}

	@Override
	public void setAdConfig( int adConfig )
	{
		for( int channel=0;channel<m_adSettings.length;channel++ )
		{
			// Bit n of adConfig becomes channel n's value, so adConfig 5 gives {1,0,1,0}.
			m_adSettings[channel] = adConfig>>channel&1;
		}
	}

	public void reset()
	{
		m_adGeneralSettings = 0;
		m_adSettings = new int [] { AD_SETTING_NO_CHANGE,AD_SETTING_NO_CHANGE,AD_SETTING_NO_CHANGE,AD_SETTING_NO_CHANGE };
		bytes = null;
	}
}
