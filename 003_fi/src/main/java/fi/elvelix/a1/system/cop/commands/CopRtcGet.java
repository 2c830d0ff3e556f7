/*
 * Reads the clock straight from m_buffer: getTime decodes from byte 2, and getSource returns byte
 * 6 as one of the RTC_ constants.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopRtcGet extends CopV1Command
{
	static final int BUFFER_LENGTH = 7;
	
	public static final int RTC_NOT_SET = 0;
	public static final int RTC_NOT_UPDATED = 1;
	public static final int RTC_APPLICATION = 2;
	public static final int RTC_GPS = 3;

	public CopRtcGet()
	{
		super( COP_RTC_GET, BUFFER_LENGTH );
	}


	public long getTime()
	{
		return getLong( 2, m_buffer );
	}


	public int getSource()
	{
		return m_buffer[6] & 0xff;
	}
}
