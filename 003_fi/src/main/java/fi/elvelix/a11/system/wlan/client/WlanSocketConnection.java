package fi.elvelix.a11.system.wlan.client;

import fi.elvelix.a11.system.wlan.IWlanModuleManager;
import fi.elvelix.a11.system.wlan.WlanModuleManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;

class WlanSocketConnection implements SocketConnection, IWlanSocketListener {

	private WlanModuleManager m_moduleManager;
	private WlanTcpInputStream m_inStream;
	private WlanSocketOutputStream m_outStream;
	private int m_port;
	private String m_address;
	private char m_connectionId = '\u0000';
	private Object m_connectionIdLock = new Object();

	/**
	 * Creates a new <code>WlanSocketConnection</code> object with the given 
	 * <code>IWlanModuleManager</code> (i.e. WLAN module manager) whose
	 * functionality is used for opening a connection.
	 * @param moduleManager The <code>IWlanModuleManager</code> which is used
	 * for opening a connection in the WLAN module. 
	 */
	WlanSocketConnection(IWlanModuleManager moduleManager) {
		m_moduleManager = (WlanModuleManager)moduleManager;
		
		m_outStream = new WlanSocketOutputStream(m_moduleManager);
		m_inStream = new WlanTcpInputStream();
	}
	
	
	/**
	 * Sets the address for this <code>WlanSocketConnection</code> object to
	 * connect to.
	 * @param address Internet host address (may be IP address or DNS name).
	 */
	void setAddress(String address) {
		m_address = address;
	}
	
	/**
	 * Sets the port number for this <code>WlanSocketConnection</code> object
	 * to connect to.
	 * @param port The port number to connect to.
	 */
	void setPort(int port) {
		m_port = port;
	}

	/**
	 * Gives received data to the input stream of this socket.
	 * @throws IOException If the connection has been closed.
	 */
	public void handleData(byte[] data, int offset, int length) throws IOException {
		requireNotClosed();
		m_inStream.addData(data, offset, length);
		
	}
	
	/**
	 * Handles the event of the socket being disconnected.
	 */
	public void handleDisconnect() {
		synchronized(m_connectionIdLock) {
			try {
				closeStreams();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_connectionId = '\uffff';
		}
	}
	
	
	/**
	 * Sets the connection ID by which this connection is identified.
	 * @param connectionId The connection ID related to this connection.
	 */
	public void setConnectionId(char connectionId) {
		synchronized(m_connectionIdLock) {
			try {
				m_outStream.setConnectionId(connectionId);
				m_connectionId = connectionId;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Gets the connection ID by which this connection is identified
	 * internally in the WLAN module.
	 * @return The connection ID by which this connection is identified
	 * internally in the WLAN module.
	 */
	public char getConnectionId() {
		synchronized(m_connectionIdLock) {
			return m_connectionId;
		}
	}
	
	
	/**
	 * Returns a new <code>DataInputStream</code> wrapping the input stream
	 * of this connection.
	 * @return A data input stream related to this connection.
	 * @throws IOException If the connection has been closed.
	 */
	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	/**
	 * Returns a new <code>DataOutputStream</code> wrapping the output stream
	 * of this connection.
	 * @return A data output stream related to this connection.
	 * @throws IOException If the connection has been closed.
	 */
	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	/**
	 * Returns the <code>InputStream</code> of this connection. The same
	 * stream is returned if the method is called several times.
	 * @return An <code>InputStream</code> stream related to this connection.
	 * @throws IOException If the connection has been closed.
	 */
	public InputStream openInputStream() throws IOException {
		requireNotClosed();
		return m_inStream;
	}

	/**
	 * Returns the <code>OutputStream</code> of this connection. The same
	 * stream is returned if the method is called several times.
	 * @return An output stream related to this connection.
	 * @throws IOException If the connection has been closed.
	 */
	public OutputStream openOutputStream() throws IOException {
		requireNotClosed();
		return m_outStream;
	}

	/** 
	 * Closes the connection and the associated streams and makes any future use
	 * of the <code>SocketConnection</code> object obsolete.
	 * @throws IOException (As specified in <code>Connection</code>)
	 */
	public void close() throws IOException {
		synchronized(m_connectionIdLock) {
			if (isOpen()) {
				closeStreams();
				m_moduleManager.closeTcpSocket(m_connectionId);
				m_connectionId = '\uffff';
			}
		}
	}


	private void closeStreams() throws IOException {
		System.out.println("Closing socket connection streams...");
		if(m_outStream != null) {
			System.out.println("Closing output stream...");
			m_outStream.close();
			m_outStream = null;
		}
		if(m_inStream != null) {
			System.out.println("Closing input stream...");
			m_inStream.close();
			m_inStream = null;
		}
		System.out.println("Streams closed!");
	}

	/**
	 * Checks if the connection is open.
	 * @return True if the connection is open, false if it is closed.
	 */
	public boolean isOpen() {
		synchronized(m_connectionIdLock) {
			return (m_connectionId != '\u0000' && m_connectionId != '\uffff');
		}
	}


	/**
	 * Gets the address of this connection.
	 * @return The address of this connection as it was set.
	 * @throws IOException If the connection has been closed.
	 */
	public String getAddress() throws IOException {
		requireNotClosed();
		return m_address;
	}


	/**
	 * Gets the port of this connection.
	 * @return The port number of the <code>SocketConnection</code> to which
	 * this <code>WlanSocketConnection</code> is connected.
	 * @throws IOException If the connection has been closed.
	 */
	public int getPort() throws IOException {
		requireNotClosed();
		return m_port;
	}


	/**
	 * Not supported.
	 * @throws IllegalArgumentException Always.
	 */
	public String getLocalAddress() throws IOException {
		throw new IllegalArgumentException("Not supported!");
	}


	/**
	 * Not supported.
	 * @throws IllegalArgumentException Always.
	 */
	public int getLocalPort() throws IOException {
		throw new IllegalArgumentException("Not supported!");
	}


	/**
	 * Not supported.
	 * @throws IllegalArgumentException Always.
	 */
	public int getSocketOption(byte option) throws IOException {
		throw new IllegalArgumentException("Not supported!");
	}


	/**
	 * Not supported.
	 * @throws IllegalArgumentException Always.
	 */
	public void setSocketOption(byte option, int value) throws IOException {
		throw new IllegalArgumentException("Not supported!");
	}

	private void requireNotClosed() throws IOException {
		if (m_connectionId == 0xFFFF) {
			throw new IOException("Connection closed!");
		}
	}

}
