/*
 * Lets a socket receive incoming data and disconnect notices, and carry a char connection ID.
 */
package fi.elvelix.a11.system.wlan.client;

import java.io.IOException;

public interface IWlanSocketListener {

	public char getConnectionId() throws IOException;
	public void handleData(byte[] data, int offset, int length) throws IOException;
	public void handleDisconnect();
	public void setConnectionId(char connectionId);

}
