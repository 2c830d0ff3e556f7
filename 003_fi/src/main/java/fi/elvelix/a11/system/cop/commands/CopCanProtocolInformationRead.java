package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a11.system.can.ICanProtocolConfig;
import fi.elvelix.a11.system.cop.CopV2Command;

import java.io.IOException;

/**
 * Reads the protocol specific information.
 * 
 * 0: CAN channel
 * 1: Protocol ID
 * 2: Protocol version
 * 3: Protocol support
 * 4: Number of CAN filters used
 * 5: Length of data
 * 6-...: Data
 *
 */
public class CopCanProtocolInformationRead extends CopV2Command
{
	byte[] settings = new byte [2];
	private byte[] m_response;
	@SuppressWarnings( "unused" )
	private ICanProtocolConfig m_conf;

	/**
	 * Constructor. Port and protocol is settable separately.
	 */
	public CopCanProtocolInformationRead( int port, ICanProtocolConfig cfg )
	{
		super(775, 1);
		setPort( port );
		setProtocolId( cfg );
		m_conf = cfg;
	}
	private void setProtocolId( ICanProtocolConfig cfg )
	{
		settings[1] =  (byte) cfg.getProtocolId();
	}
	public void setPort( int port )
	{
		settings[0] = (byte) (port&0xff);
		// Cleared so the request is rebuilt with the new port.
		bytes = null;
	}
	@Override
	protected byte[] createData()
	{
		return settings;
	}
	@Override
	public void parseResponse( byte[] response ) throws IOException
	{
		m_response = response;
	}
	public int getProtocolVersion()
	{
		return m_response[2]&0xff;
	}
	public boolean isProtocolAvailable()
	{
		return (m_response[3]!=0);
	}
	public int getNumberOfCanFiltersUsed()
	{
		// Signed byte, so counts above 127 come back negative.
		return m_response[4];
	}
	public byte[] getProtocolInfo()
	{
		// Byte 5 is an unsigned length; the info starts at byte 6.
		byte[] inf = new byte[m_response[5]&0xff];
		System.arraycopy( m_response, 6, inf, 0, inf.length );
		return inf;
	}
}
