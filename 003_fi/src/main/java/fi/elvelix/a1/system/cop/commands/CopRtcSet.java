/*
 * Builds a 5-byte clock set request; setTime writes the low 32 bits big-endian into bytes 1 to 4
 * and drops any higher bits.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopRtcSet extends CopV1Command
{
	public CopRtcSet()
	{
		super( 5 );
		setType( COP_RTC_SET );
	}
	

	public void setTime( long time )
	{
		m_buffer[4] = (byte)(time & 0xffL);
		m_buffer[3] = (byte)((time>>>8) & 0xffL);
		m_buffer[2] = (byte)((time>>>16) & 0xffL);
		m_buffer[1] = (byte)((time>>>24) & 0xffL);
	}	
}
