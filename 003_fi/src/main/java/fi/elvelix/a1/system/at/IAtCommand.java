package fi.elvelix.a1.system.at;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IAtCommand extends IAt {

	/**
	 * Ends an active data connection.
	 */
	public abstract String breakConnection() throws IOException;

	public abstract void cancelCommand() throws IllegalStateException;

	public abstract boolean csdSupported();

	/**
	 * Reports whether a data connection is currently up.
	 */
	public abstract boolean getCONN() throws Exception;

	public abstract InputStream getDataInputStream();

	public abstract OutputStream getDataOutputStream();

	public abstract boolean getDCD() throws Exception;

	public abstract boolean getDSR() throws Exception;

	public abstract boolean getRING() throws Exception;

	public abstract void release() throws Exception;

	/**
	 * Unregisters a handler that was added with addListener.
	 */
	public abstract void removeListener(IUrcHandler listener);

	public abstract void send(String arg, IAtResponseListener listener)
			throws Exception;

	public abstract void setDTR(boolean b);

	/**
	 * Creates the underlying channel. This must be done before any other call.
	 */
	public abstract void initialize(boolean csd, boolean ring, boolean dsr,
									boolean conn) throws Exception;




	/**
	 * Convert Java string to Ucs2Hex The AT command usually requires GSM
	 * Extended characters to be encoded using 8 bit hex characters. This
	 * function can be used to convert text containing UTF-16 (16-bit) characters
	 * to 8bit hex characters.
	 *
	 * @param str
	 */
	public String javaToUcs2Hex(String str);

	/**
	 * Usually AT commands send a string that contains GSM extended characters.
	 * These are encoded using 8 bit hex characters. This function can be used to
	 * decode those Hex characters to UTF-16 (16-bit) characters.
	 *
	 * @param hex
	 */
	public String ucs2HexToJava(String hex);

}
