package fi.elvelix.a1.examples.sms;

import java.io.IOException;

/**
 * Sender.
 */
public interface Sender {

	/**
	 * Send SMS.
	 * 
	 * @param addr
	 *            destination address
	 * @param payload
	 *            payload to send
	 * @throws IOException
	 *             if message could nor be sent
	 */
	void send(String addr, byte[] payload) throws IOException;

}
