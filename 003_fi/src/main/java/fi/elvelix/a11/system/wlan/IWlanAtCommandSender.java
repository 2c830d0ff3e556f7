package fi.elvelix.a11.system.wlan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This interface provides means to communicate the wlan module.
 */
public interface IWlanAtCommandSender
{

	/**
	 * Sends an AT command to the WLAN module
	 */
	public void send(byte[] data) throws IOException;

	/**
	 * Sets serial port streams and switches the gsm and wlan module selection.
	 */
	public void setStreams(InputStream is, OutputStream os, boolean useWlanModule);

	/**
	 * Release call back for releasing all resources
	 */
	public void release();

}
