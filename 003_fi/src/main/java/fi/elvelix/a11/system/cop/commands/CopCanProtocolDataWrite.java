/*
 * Builds a write request carrying protocol-specific settings and data from an ICanProtocolData,
 * addressed by port and by the config's protocol ID, and ignores the reply. setData swaps in a new
 * data object but keeps the config, and setDataFields sets bytes to null whenever either one
 * changes. Settings and data are read from the data object each time createData runs.
 */
package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a11.system.can.ICanProtocolConfig;
import fi.elvelix.a11.system.can.ICanProtocolData;
import fi.elvelix.a11.system.cop.CopV2Command;

import java.io.IOException;

/**
 * Writes the protocol specific data. Needs the configuration as that determines how
 * data is written. Operates on a generic interface.
 */
public class CopCanProtocolDataWrite extends CopV2Command
{
	private int m_port;
	private ICanProtocolConfig m_cfg;
	private ICanProtocolData m_data;

	public CopCanProtocolDataWrite( int port, ICanProtocolConfig config, ICanProtocolData data )
	{
		super(773, 128);
		setPort( port );
		setDataFields( config, data );
	}

	public void setDataFields( ICanProtocolConfig cfg, ICanProtocolData data )
	{
		m_cfg = cfg;
		m_data = data;
		bytes = null;
	}

	void setPort( int port )
	{
		m_port = port;
	}

	public void setData( ICanProtocolData data )
	{
		setDataFields( m_cfg, data );
	}
	@Override
	protected byte[] createData()
	{
		byte[] writeSettings = m_data.getWriteSettings();
		// Null settings or data are sent with a zero length instead of raising an exception.
		if( writeSettings == null )
			writeSettings = new byte[ 0 ];
		byte[] writeData = m_data.getWriteData();
		if( writeData == null )
			writeData = new byte[ 0 ];
		// The layout is port, protocol, a 1-byte settings length, the settings, a 2-byte
		// big-endian data length, then the data. For example, 2 settings bytes and 3 data bytes
		// give 10 bytes, with the data length at indexes 5-6 and the data from index 7.
		byte[] data = new byte[ 5 + writeData.length + writeSettings.length ];
		data[0] = (byte) m_port;
		data[1] = (byte) m_cfg.getProtocolId();
		// The settings length field is one byte, so only its low 8 bits are sent.
		data[2] = (byte) (writeSettings.length&0xff);
		data[3 + writeSettings.length] = (byte) ((writeData.length>>8)&0xff);
		data[4 + writeSettings.length] = (byte) (writeData.length&0xff);
		System.arraycopy(writeSettings, 0, data, 3, writeSettings.length );
		System.arraycopy(writeData, 0, data, 5 + writeSettings.length, writeData.length );
		return data;
	}
	public void parseResponse( byte[] response ) throws IOException
	{
		// Ignored
	}
}
