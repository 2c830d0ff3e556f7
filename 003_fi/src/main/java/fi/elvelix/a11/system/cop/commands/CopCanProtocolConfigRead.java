package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a11.system.can.ICanProtocolConfig;
import fi.elvelix.a11.system.cop.CopV2Command;
import fi.bluepoint.utils.HexUtils;

import java.io.IOException;

/**
 * Reads the protocol configuration.
 * 
 * Request:
 * 0: CAN channel
 * 1: Protocol ID
 * 
 * Response:
 * 0: CAN channel
 * 1: Protocol ID
 * 2-3: Length of protocol settings
 * 4-N: Protocol settings
 *
 */
public class CopCanProtocolConfigRead extends CopV2Command
{
	/**
	 * Byte 0 is the CAN channel and byte 1 the protocol ID; this array is sent as the request.
	 */
	byte[] settings = new byte [2];
	private byte[] m_response;
	private ICanProtocolConfig m_conf;

	/**
	 * Constructor. Port and protocol is settable separately. But if ICanProtocolConfig is set, 
	 * all protocol settings is parsed, and not needed to consume the response byte array.
	 */
	public CopCanProtocolConfigRead( int port, ICanProtocolConfig cfg )
	{
		super(770, 1);
		setPort( port );
		setProtocolId( cfg );
		m_conf = cfg;
	}
	
	public CopCanProtocolConfigRead( int port, int protocol )
	{
		super(770, 1);
		setPort( port );
		settings[1] = (byte) (protocol&0xff);
	}

	private void setProtocolId( ICanProtocolConfig cfg )
	{
		settings[1] =  (byte) cfg.getProtocolId();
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
		// Settings are pushed to the config only when one was given to the constructor.
		if( m_conf != null )
		{
			// Bytes 2-3 are a big-endian settings length, e.g. 0x01,0x00 gives 256 bytes copied
			// from byte 4.
			byte[] cfg = new byte[(((response[2]&0xff)<<8)&0xff00) + (response[3]&0xff)];
			System.arraycopy( response, 4, cfg, 0, cfg.length );
			m_conf.setProtocolSettings( cfg );
		}
	}

	public void setPort( int port )
	{
		settings[0] = (byte) (port&0xff);
	}
	public int getPortResponse()
	{
		return m_response[0];
	}
	public int getProtocolResponse()
	{
		return m_response[1]&0xff;
	}
	public byte[] getSettingsResponse()
	{
		byte[] cfg = new byte[(((m_response[2]&0xff)<<8)&0xff00) + (m_response[3]&0xff)];
		System.arraycopy( m_response, 4, cfg, 0, cfg.length );
		return cfg;
	}
	public boolean settingsResponseEqual(  CopCanProtocolConfigWrite write )
	{
		System.out.println( "Comparing:" + HexUtils.convert( write.getBuffer() ) +"/"+HexUtils.convert( m_response ) );
		// Compares the whole write buffer with the response, so header bytes must match too.
		return( arraysEqual( write.getBuffer(), m_response ) );
	}
}
