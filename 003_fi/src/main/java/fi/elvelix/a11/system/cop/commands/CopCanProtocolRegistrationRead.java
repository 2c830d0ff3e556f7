/*
 * Requests the registration data of one protocol on one CAN port and stores the decoded data on
 * the config. The request is the two-byte settings array, with the port at index 0 and the
 * protocol ID at index 1. parseResponse keeps the raw reply for the getters and passes the
 * registration block to the config. That block is read from offset 4, using the 16-bit length in
 * bytes 2-3.
 */
package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a11.system.can.ICanProtocolConfig;
import fi.elvelix.a11.system.cop.CopV2Command;

import java.io.IOException;

/**
 * Reads the protocol registration data.
 * 
 * 0: CAN channel
 * 1: Protocol ID
 * 2-3: Length of registration data
 * 4-N: Registration data
 */
public class CopCanProtocolRegistrationRead extends CopV2Command
{
	byte[] settings = new byte [2];
	private byte[] m_response;
	private ICanProtocolConfig m_conf;

	/**
	 * Constructor. Port and protocol is settable separately.
	 */
	public CopCanProtocolRegistrationRead( int port, ICanProtocolConfig cfg )
	{
		super(771, 1);
		setPort( port );
		setProtocolId( cfg );
		// The constructor already dereferences cfg, so a null config fails there; parseResponse
		// relies on m_conf being set.
		m_conf = cfg;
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
		// Length bytes 0x00,0x05 copy response bytes 4-8.
		byte[] cfg = new byte[(((response[2]&0xff)<<8)&0xff00) + (response[3]&0xff)];
		System.arraycopy( response, 4, cfg, 0, cfg.length );
		m_conf.setProtocolRegistration( cfg );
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
		// The copy is rebuilt from the stored reply on each call, so parseResponse must have run
		// first.
		byte[] cfg = new byte[(((m_response[2]&0xff)<<8)&0xff00) + (m_response[3]&0xff)];
		System.arraycopy( m_response, 4, cfg, 0, cfg.length );
		return cfg;
	}
}
