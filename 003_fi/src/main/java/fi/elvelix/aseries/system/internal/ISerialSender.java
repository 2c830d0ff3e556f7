package fi.elvelix.aseries.system.internal;

import fi.elvelix.a1.system.spi.ISpiConnection;

import java.io.IOException;

/**
 * Interface for main driver to use for sending commands to the device
 */
public interface ISerialSender extends ISpiConnection
{
    /**
     * Response that is returned when the command is an ack
     */
	public static byte[] ACK_RESP = {(byte)0xFF, (byte)0xFF};
	/**
	 * Send a command via the serial connection. This method blocks until the command reponse is received or timeout.
	 * In some cases the channel/port is read for proactive messages and data thus received may or may not be
	 * dispatched directly depending on serial connection type
	 * @param byteArray Command bytedata
	 * @param discardProactive Discard any proactive responses for this command type
	 * @param numOfReset Number of retries to perform if connection is lost
	 * @param timeout Timeout in msec to wait for command response.
	 * @param timeoutStandby Timeout in msec used in standby
	 * @return response from device
	 * @throws IOException if connection fails
	 */
    public byte[] sendCmd(byte[] byteArray, boolean discardProactive, int numOfReset, int timeout, int timeoutStandby) throws IOException;

}
