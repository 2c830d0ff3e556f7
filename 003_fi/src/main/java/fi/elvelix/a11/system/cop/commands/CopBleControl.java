package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a11.system.cop.CopV2Command;

import java.io.IOException;

/**
 * Bluetooth LE Control. <p/>
 *
 * Write / read settings and working mode for Bluetooth LE interface.
 *
 */
public class CopBleControl extends CopV2Command
{

	/**
	 * Setting bit: Start application.
	 */
	public static final int SETTING_BIT_START_APPLICATION = 0;

	/**
	 * Setting bit: Start boot loader.
	 */
	public static final int SETTING_BIT_START_BOOTLOADER = 1;

	/**
	 * Setting bit: Uart interface.
	 */
	public static final int SETTING_BIT_INTERFACE_UART = 0x00;

	/**
	 * Setting bit: SPI interface.
	 */
	public static final int SETTING_BIT_INTERFACE_SPI = 0x02;

	private boolean m_isActive;

	private int m_settings;

	/**
	 * Constructor.
	 */
	public CopBleControl()
	{
		// Uses retry value 128, like the other write commands in this package.
		super( 1793, 128 );
	}

	/**
	 * Set to active. To make BLE interface work, it must set to active.
	 *
	 * @param isActive true if active.
	 */
	public void setActive( boolean isActive )
	{
		m_isActive = isActive;
	}

	/**
	 * Set settings. @See Settings constants in this class.
	 *
	 * @param settings Any or none of the constants or'ed.
	 */
	public void setSettings( int settings )
	{
		m_settings = settings;
	}

	protected byte[] createData()
	{
		byte[] data = new byte[2];
		// Byte 0 is the active flag and byte 1 the setting bits, sent as given.
		data[0] = (byte) ((m_isActive ? 0x01 : 0x00));
		data[1] = (byte) m_settings;
		return data;
	}

	public void parseResponse( byte[] data ) throws IOException
	{
	}

}
