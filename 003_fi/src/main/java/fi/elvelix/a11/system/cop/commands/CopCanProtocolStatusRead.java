package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a11.system.can.CanStatusRecord;
import fi.elvelix.a11.system.can.ICanProtocolConfig;
import fi.elvelix.a11.system.cop.CopV2Command;

import java.io.IOException;

/**
 * Read status on protocol(s). Makes it possible to read the status of a single protocol
 * or of all protocols. If a config is given, the first status and all parsed statuses
 * are set on it.
 * 
 * 0: Number of records
 * 1-N: Status records
 *
 */
public class CopCanProtocolStatusRead extends CopV2Command
{
	byte[] settings = new byte [2];
	private ICanProtocolConfig m_conf;
	private int m_recordCount;
	private CanStatusRecord[] m_records;

	/**
	 * Constructor. Port and protocol is settable separately. But if ICanProtocolConfig is set, 
	 * all protocol settings is parsed, and not needed to consume the response byte array.
	 * Without a positive port no request data is sent.
	 */
	public CopCanProtocolStatusRead( int port, ICanProtocolConfig cfg )
	{
		super(772, 1);
		// With a port, two bytes are sent: channel and protocol ID; otherwise the request is
		// empty.
		if( port > 0 )
		{
			setPort(port);
			setProtocolId( cfg );
		}
		else
		{
			settings = NULL_DATA;
		}
		m_conf = cfg;
	}
	public CopCanProtocolStatusRead( int port )
	{
		super(772, 1);
		if( port > 0 )
		{
			// Only the channel byte is sent, asking for status on that port.
			settings = new byte [1];
			setPort(port);
		}
		else
		{
			settings = NULL_DATA;
		}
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
		// Byte 0 is the record count; records are parsed from byte 1 onward.
		m_recordCount = (response[0]&0xff);
		m_records = new CanStatusRecord[m_recordCount];
		if( m_recordCount > 0 )
		{
			int offs = 1;
			int cnt = 0;
			do
			{
				m_records[cnt++] = CanStatusRecord.parseStatusRecord( offs, response );
				// A non-positive next offset ends the loop, so records are only bounded by what
				// calculateNextRecordOffset returns.
				if( (offs = CanStatusRecord.calculateNextRecordOffset( offs, response )) <= 0 )
					break;
			} while( true );
			if( m_conf != null )
			{
				// The first record's status becomes the bus status on the config.
				m_conf.setCanbusStatus( m_records[0].getStatus() );
				m_conf.setProtocolStatuses( m_records );
			}
		}
	}

	void setPort( int port )
	{
		settings[0] = (byte) (port&0xff);
	}

	public CanStatusRecord [] getProtocolStatuses()
	{
		return m_records;
	}
}
