/*
 * Sends a CAN protocol's settings, taken from the given ICanProtocolConfig, behind a header of
 * port, protocol ID and a 16-bit big-endian length, and ignores the reply. The constructor stores
 * the port and protocol ID and keeps the config. Each private setter sets bytes to null after
 * changing a request field. The protocol ID is fixed at construction, but the settings are fetched
 * from the config each time createData runs.
 */
package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a11.system.can.ICanProtocolConfig;
import fi.elvelix.a11.system.cop.CopV2Command;

import java.io.IOException;

/**
 * Writes the protocol configuration.
 * 
 * 0: CAN channel
 * 1: Protocol ID
 * 2-3: Length of protocol settings
 * 4-N: Protocol settings
 *
 */
public class CopCanProtocolConfigWrite extends CopV2Command
{
	private int m_protocolId = 0;
	private int m_port;
	private ICanProtocolConfig m_cfg;

	/**
	 * Constructor. Port and protocol is settable separately. 
	 */
	public CopCanProtocolConfigWrite( int port, ICanProtocolConfig cfg )
	{
		super(770, 128);
		setPort( port );
		setProtocolByte( cfg );
		setDataFields( cfg );
	}

	private void setDataFields( ICanProtocolConfig cfg )
	{
		m_cfg = cfg;
		bytes = null;
	}

	private void setProtocolByte( ICanProtocolConfig cfg )
	{
		m_protocolId = cfg.getProtocolId();
		bytes = null;
	}

	void setPort( int port )
	{
		m_port = port;
		bytes = null;
	}

	protected byte[] createData()
	{
		byte[] cfg = m_cfg.getProtocolSettings();
		byte[] data = new byte[4 + cfg.length];
		data[0] = (byte) m_port;
		data[1] = (byte) m_protocolId;
        // The length is split high byte first, so 300 settings bytes give data[2]=0x01 and
        // data[3]=0x2C.
        data[2] = (byte) ((cfg.length>>8)&0xff);
        data[3] = (byte) (cfg.length&0xff);
        System.arraycopy(cfg, 0, data, 4, cfg.length);
		return data;
	}

	/** Ignored.
	 */
	@Override
	public void parseResponse( byte[] response ) throws IOException {}
}
