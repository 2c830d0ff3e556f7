/*
 * Opens connections by URL. Serial URLs go to getSerial, HTTP URLs go to getHttp, and everything
 * else goes to Connector.open, with results passed through cast. getSerial opens ports 0 and 1
 * directly and obtains higher ports from the COP serial reservation factory. cast wraps file
 * connections and refuses spi: URLs.
 */
package fi.elvelix.a1.system.utils;

import fi.elvelix.a1.system.Sysw;
import fi.elvelix.a11.system.wlan.IWlanManager;
import fi.elvelix.aseries.system.serial.CopSerialReservation;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.CommConnection;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public class ConnectorJava implements IConnector
{
	private final static int JAVA_PORTS = 2;
	private static final String COMM_COM = "comm:COM";
	private static final String COMM_COM_NON_CAPS = "comm:com";

	public Connection open(String url) throws IOException
	{
		// Any URL starting with "comm" goes to getSerial with read-write access, and any starting
		// with "http" tries the WLAN route first.
		if( url.startsWith("comm") )
			return getSerial(url, Connector.READ_WRITE);
		else if( url.startsWith("http") ) 
			return getHttp(url, true);
		else
			return cast(url, Connector.open(url));
	}

	/**
	 * Uses the WLAN access-point connection only when WLAN is available, initialised and the
	 * client is connected. Every other case, including any exception along the way, falls back to
	 * Connector.open.
	 */
	private Connection getHttp(String url, boolean ensureWlanConnection) throws IOException
	{
		if( ensureWlanConnection && Sysw.getCapabilities() != null && Sysw.getCapabilities().isWlanAvailable() )
		{
			try
			{
				IWlanManager wlan = Sysw.getInstance().getWlanManager();
				if( wlan != null && wlan.isInitialized() )
				{
					if( wlan.getWlanClientModeManager().connected() )
					{
						return wlan.getWlanClientModeManager().getAccessPointConnection().openHttpConnection(url);
					}
					else
					{
						return cast(url, Connector.open(url));
					}
				}
				else
				{
					return cast(url, Connector.open(url));
				}
			}
			catch (Exception e)
			{
				return cast(url, Connector.open(url));
			}
		}
		else
		{
			return cast(url, Connector.open(url));
		}
	}

	public Connection open(String url, int readWrite) throws IOException
	{
		if( url.startsWith("comm") )
			return getSerial(url, readWrite);
		else
			return cast(url, Connector.open( url, readWrite));
	}

	public Connection open(String url, int readWrite, boolean timeouts) throws IOException
	{
		// Only uppercase "comm:COM" ports of 2 and up reach getSerial here; other serial URLs go
		// to Connector.open.
		if( checkSpecial(url) )
			return getSerial(url, readWrite);
		else
			return cast(url, Connector.open(url, readWrite, timeouts));
	}

	public DataInputStream openDataInputStream(String url) throws IOException
	{
		if( checkSpecial(url) ){
			// readWrite 0 is ignored here, because checkSpecial admits only ports of 2 and up,
			// which getSerial obtains from the factory.
			InputConnection conn = getSerial(url, 0);
			return conn.openDataInputStream();
		} else
			return Connector.openDataInputStream(url);
	}

	public DataOutputStream openDataOutputStream(String url) throws IOException
	{
		if( checkSpecial(url) ){
			OutputConnection conn = getSerial(url, 0);
			return conn.openDataOutputStream();
		} else
			return Connector.openDataOutputStream(url);
	}

	public InputStream openInputStream(String url) throws IOException
	{
		if( checkSpecial(url) ){
			InputConnection conn = getSerial(url, 0);
			return conn.openInputStream();
		} else
			return Connector.openInputStream(url);
	}

	public OutputStream openOutputStream(String url) throws IOException
	{
		if( checkSpecial(url) ){
			OutputConnection conn = getSerial(url, 0);
			return conn.openOutputStream();
		} else
			return Connector.openOutputStream(url);
	}

	private Connection cast(String url, Connection open) throws IOException
	{
		 // A null connection raises IllegalArgumentException. Inside the try, any exception,
		 // including the refusal of spi: URLs, becomes IOException "No conn".
		 if( open == null )
			 throw new IllegalArgumentException("illegal argument " + url);
		 try{
			 if( url.startsWith( "file:" ) )
				 return new FileConnectionJava( open );
			 else if( url.startsWith( "spi:" ) ){
				 throw new IOException("PORT NOT AVAILABLE");
			 } else
				 return open;
		 }
		 catch( Exception e )
		 {
			 throw new IOException("No conn");
		 }
	}

	/**
	 * True only for URLs starting with "comm:COM" whose port is at least JAVA_PORTS.
	 */
	private boolean checkSpecial(String url)
	{
		if( url.startsWith(COMM_COM) )
		{
			int port = getPort(url);
			if( port >= JAVA_PORTS )
				return true;
		}
		return false;
	}

	private synchronized CommConnection getSerial(String url, int readWrite) throws IOException
	{
		// Rewrites the lowercase "comm:com" prefix to uppercase, so that getPort and the factory
		// always see the same form.
		if( url.indexOf(COMM_COM_NON_CAPS) >= 0 )
			url = COMM_COM +url.substring(COMM_COM_NON_CAPS.length());
		
		int port = getPort(url);

		System.out.println("ConnectorJava getSerial:" +url);
				
		if( port < JAVA_PORTS )
			return (CommConnection) Connector.open(url, readWrite);

		else{
			// ports above the Java ports are reserved through the COP serial factory
			return CopSerialReservation.getFactory().getSerialPort(url,JAVA_PORTS);
		}
	}

	/**
	 * Parses the digits between the "comm:COM" prefix and the first ';' or the end of the URL;
	 * "comm:COM3;baudrate=9600" gives 3. A non-numeric port throws NumberFormatException.
	 */
	private int getPort(String url){
		int len = COMM_COM.length();
		int i = url.indexOf(';');
		if( i < 0 )
			i = url.length();
		return Integer.parseInt(url.substring(len, i));
	}
}
