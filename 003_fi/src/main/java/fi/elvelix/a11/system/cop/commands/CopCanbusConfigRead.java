package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a11.system.cop.CopV2Command;

import java.io.IOException;

/**
 * Reads canbus configuration (i.e. control of canbus port and shutdown policies). 
 * The CAN channel selects which canbus port is read.
 * 
 * 0: CAN channel
 * 1: Status
 * 2-3: Sampling rate 
 * 4-7: Bus speed
 * 8-9: Shutdown config  
 *
 */
public class CopCanbusConfigRead extends CopV2Command
{
	public static final int BAUDRATE_500KBITS = 500000;
	public static final int BAUDRATE_250KBITS = 250000;
	public static final int BAUDRATE_AUTOBAUDING = -1;
	
	byte[] settings = new byte [1];
	private byte[] m_response;

	public CopCanbusConfigRead( int port )
	{
		super(769, 1);
		setPort( port );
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
	public void setPort( int port )
	{
		settings[0] = (byte) (port&0xff);
		bytes = null;
	}
	public int getPort()
	{
		return m_response[0];
	}
	public boolean isActive()
	{
		return( (0 != (m_response[1]&0x01)) );
	}
	public int getBusSpeed()
	{
		// Bytes 4-7 are the big-endian bus speed, e.g. 00 07 A1 20 gives 500000.
		return ((m_response[4]&0xff)<<24) + ((m_response[5]&0xff)<<16) +
		((m_response[6]&0xff)<<8) + (m_response[7]&0xff);
	}
	public boolean getAutoshutdown()
	{
		// Bit 1 of byte 9, the low byte of the shutdown config, is the auto shutdown flag; bit 0
		// is auto power-up.
		return( (0 != (m_response[9]&0x02)) );
	}
	public boolean getAutoPowerUp()
	{
		return( (0 != (m_response[9]&0x01)) );
	}
	public boolean settingsEqual(  CopCanbusConfigWrite write )
	{
		// Compares the whole write buffer with the raw response, byte for byte.
		return( arraysEqual( write.getBuffer(), m_response ) );
	}
}
