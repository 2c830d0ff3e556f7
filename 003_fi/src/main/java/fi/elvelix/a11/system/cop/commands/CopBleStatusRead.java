package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a11.system.cop.CopV2Command;
import fi.bluepoint.utils.HexUtils;

import java.io.IOException;

/**
 * Ble Control Info. <p/>
 *
 * Reads information about the Bluetooth LE interface.
 *
 */
public class CopBleStatusRead extends CopV2Command
{

	/**
	 * Status bit: SW running.
	 */
	public static final int STATUS_BIT_SW_RUNNING = 0x02;

	/**
	 * Event bit: Data available at BLE SPI.
	 */
	public static final int EVENT_BIT_DATA_AVAILABLE_AT_BLE_SPI = 0x01;

	/**
	 * Event bit: Reset occurred.
	 */
	public static final int EVENT_BIT_RESET_OCCURRED = 0x02;

	/**
	 * Event bit: Watchdog error occurred.
	 */
	public static final int EVENT_BIT_WD_ERROR_OCCURRED = 0x04;

	/**
	 * Four zero bytes until a response arrives, so the getters return 0 before the first read.
	 */
	private byte[] m_response = new byte[4];

	public CopBleStatusRead()
	{
		super( 1794, 1 );
	}

	/**
	 * Get mode for BLE.
	 *
	 * @return mode.
	 */
	public int getMode()
	{
		// Response bytes are signed, so values of 0x80 and above come back negative.
		return m_response[0];
	}

	/**
	 * Get Uart number.
	 *
	 * @return uart number.
	 */
	public int getUartNumber()
	{
		return m_response[1];
	}

	/**
	 * Get event status. @See Event constants.
	 *
	 * @return event status.
	 */
	public int getEventStatus()
	{
		return m_response[2];
	}

	/**
	 * Get status.
	 *
	 * @return status.
	 */
	public int getStatus()
	{
		return m_response[3];
	}

	protected byte[] createData()
	{
		return new byte[0];
	}

	public void parseResponse( byte[] data ) throws IOException
	{
		System.out.println( "parseResponse: " + HexUtils.convert(data) );
		// The getters read bytes 0-3, so a shorter response makes them throw.
		m_response = data;
	}

}
