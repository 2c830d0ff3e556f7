package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a11.system.can.ICanProtocolConfig;
import fi.elvelix.a11.system.can.ICanProtocolData;
import fi.elvelix.a11.system.cop.CopV2Command;

import java.io.IOException;

/**
 * Reads the protocol specific data. Needs the configuration as that determines how
 * data is read and how to parse the received data. The response is parsed into
 * the given ICanProtocolData.
 */
public class CopCanProtocolDataRead extends CopV2Command
{
	private int m_port;
	private ICanProtocolConfig m_cfg;
	private ICanProtocolData m_data;
	private byte[] m_response;

	public CopCanProtocolDataRead( int port, ICanProtocolConfig config, ICanProtocolData data )
	{
		super(774, 1);
		setPort( port );
		setDataFields( config, data );
	}

	private void setDataFields( ICanProtocolConfig cfg, ICanProtocolData data )
	{
		// Both must be non-null, because createData and parseResponse use them without checks.
		if( cfg == null )
			throw new IllegalArgumentException("CopCanProtocolDataRead: null ICanProtocolConfig");
		else if( data == null )
			throw new IllegalArgumentException("CopCanProtocolDataRead: null ICanProtocolData");
		m_cfg = cfg;
		m_data = data;
	}

	public void setPort( int port )
	{
		m_port = port;
	}

	public void setData( ICanProtocolData data )
	{
		// Cleared so the request is rebuilt from the new data's read settings.
		bytes = null;
		setDataFields( m_cfg, data );
	}
	@Override
	protected byte[] createData()
	{
		byte[] writeSettings = m_data.getReadSettings();
		byte[] writeData = null;
		byte[] data = null;
		if( writeSettings == null )
		{	// No read settings: only port and protocol are sent.
			data = new byte[ 2 ];
			data[0] = (byte) m_port;
			data[1] = (byte) m_cfg.getProtocolId();
		}
		else
		{
			data = new byte[ 3 + writeSettings.length ];
			data[0] = (byte) m_port;
			data[1] = (byte) m_cfg.getProtocolId();
			// The settings length goes in one byte, so lengths of 256 or more wrap.
			data[2] = (byte) (writeSettings.length&0xff);
			System.arraycopy(writeSettings, 0, data, 3, writeSettings.length );
		}
		return data;
	}
	/**
	 * Parses the canbus status for the configuration. All subsequent parsing of data is 
	 * then done by the protocoldata which is told to parse the appended data. 
	 */
	@Override
	public void parseResponse( byte[] response ) throws IOException
	{
		m_response = response;
		// [0] = port, [1] = protocol [2] = status
		int status = (response[2]&0xff);
		// [3...] is data
		m_cfg.setCanbusStatus( status );
		// Parse status and data
		m_data.setParsedData(m_data.getDataParser().parse( response ));
	}
}
