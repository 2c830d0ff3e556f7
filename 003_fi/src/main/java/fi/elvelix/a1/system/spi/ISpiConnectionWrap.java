/*
 * Extends the Java ME Connection with openers for plain and data streams over one opened SPI link,
 * and reports the baud rate and clock mode it was opened with.
 */
package fi.elvelix.a1.system.spi;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;

public interface ISpiConnectionWrap extends Connection{

	/**Returns DataInputStream
	 */
	public abstract DataInputStream openDataInputStream() throws IOException;

	/**Returns InputStream
	 */
	public abstract InputStream openInputStream() throws IOException;

	public abstract void close() throws IOException;

	public abstract DataOutputStream openDataOutputStream() throws IOException;

	public abstract OutputStream openOutputStream() throws IOException;
	
	public int getBaudRate();
	
	public int getClockMode();
}
