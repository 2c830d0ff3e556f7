/*
 * Sends the registration data held by the given config for one port and protocol, and ignores the
 * reply. The port and protocol ID are stored at construction, while the registration bytes are
 * read from the config each time createData runs.
 */
package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a11.system.can.ICanProtocolConfig;
import fi.elvelix.a11.system.cop.CopV2Command;

import java.io.IOException;

/**
 * Writes the protocol registration data.
 * 
 * 0: CAN channel
 * 1: Protocol ID
 * 2-3: Length of registration data
 * 4-N: Registration data
 */
public class CopCanProtocolRegistrationWrite extends CopV2Command
{
	private int m_protocolId = 0;
	private int m_port;
	private ICanProtocolConfig m_cfg;

	/**
	 * Constructor. Port and protocol is settable separately.
	 */
	public CopCanProtocolRegistrationWrite( int port, ICanProtocolConfig cfg )
	{
		super(771, 128);
		setPort( port );
		setProtocolByte( cfg );
		setDataFields( cfg );
	}

	private void setDataFields( ICanProtocolConfig cfg )
	{
		m_cfg = cfg;
	}

	private void setProtocolByte( ICanProtocolConfig cfg )
	{
		// The ID is captured once, so later changes to the config's protocol ID do not reach the
		// request, while its registration data is read again each time.
		m_protocolId = cfg.getProtocolId();
	}

	public void setPort( int port )
	{
		m_port = port;
	}

	@Override
	protected byte[] createData()
	{
		byte[] registration = m_cfg.getProtocolRegistration();
		// Four header bytes come before the data: port, protocol ID, then the length high and low
		// bytes. For example, 260 registration bytes are sent as 0x01,0x04.
		byte[] data = new byte[4 + registration.length];
		data[0] = (byte) m_port;
		data[1] = (byte) m_protocolId;
        data[2] = (byte) ((registration.length>>8)&0xff);
        data[3] = (byte) (registration.length&0xff);
        System.arraycopy( registration, 0, data, 4, registration.length );
		return data;
	}

	/** Ignored.
	 */
	@Override
	public void parseResponse( byte[] response ) throws IOException {}
}
