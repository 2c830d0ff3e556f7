package fi.elvelix.a11.system.wlan.client;

import fi.elvelix.a11.system.wlan.IWlanModuleManager;
import fi.elvelix.a11.system.wlan.WlanModuleManager;

import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

/**
 * Represents a connection to an access point through which the client can
 * open new network connections.
 */
public class WlanAccessPointConnection {
	/** The access point to which this connection object connects.*/
	private WlanAccessPoint m_accessPoint;
	/**
	 * Held as the concrete class because it calls methods on the module manager that the interface
	 * does not declare.
	 */
	private WlanModuleManager m_moduleManager;
	private boolean m_connected;


	/**
	 * Creates a new access point connection object with wlan access point
	 * pointed to this object serving as the access point to which the
	 * connection object connects. The module manager provides access to the
	 * module over which the actual network connectivity is realized.
	 * @param accessPoint The access point to which this connection object
	 * connects.
	 * @param moduleManager The wlan module manager which provides access to
	 * the module providing the wlan connectivity required for opening the
	 * connection.
	 */
	public WlanAccessPointConnection(WlanAccessPoint accessPoint,
			IWlanModuleManager moduleManager) {
		m_accessPoint = accessPoint;
		// Any manager that is not a WlanModuleManager fails here with a ClassCastException.
		m_moduleManager = (WlanModuleManager) moduleManager;
		// The object is taken as connected from construction, since the caller is expected to have
		// joined the access point already.
		m_connected = true;
	}

	/**
	 * Opens up a HTTP connection to the given URL with the wlan connectivity
	 * via the access point to which this access point connection object refers.
	 * @param url The URL to which to connect.
	 * @return The connection object representing the HTTP connection to the
	 * given URL.
	 * @throws IOException If this access point connection has been closed.
	 */
	public HttpConnection openHttpConnection(String url) throws IOException {
		if(!m_connected) {
			throw new IOException("Access point connection closed!");
		}
		// The HTTP connection is only created here; nothing is sent until the request is first
		// needed.
		return new WlanHttpConnection(m_moduleManager, url);
	}
	
	/**
	 * Opens up a socket connection to the given host with the wlan connectivity
	 * via the access point to which this access point connection object refers.
	 * @param host The host to which to connect.
	 * @param port The port to which to connect.
	 * @param secure Passed on to the module manager when opening the socket.
	 * @return The connection object representing the socket connection to the
	 * given endpoint.
	 * @throws IOException If the operation of creating the socket connection
	 * fails.
	 */
	public SocketConnection openSocketConnection(String host, int port, boolean secure) throws IOException {
		if(!m_connected) {
			throw new IOException("Access point connection closed!");
		}
		// Address and port are stored before the socket is opened so they can be read back from
		// the connection; the module manager is expected to assign the connection id through the
		// listener.
		WlanSocketConnection sc = new WlanSocketConnection(m_moduleManager);
		sc.setAddress(host);
		sc.setPort(port);
		
		m_moduleManager.openTcpSocket(sc, host, port, secure);
		
		return sc;
	}
	
	
	/**
	 * Disconnects from the access point to which this access point connection
	 * object refers.
	 * @throws IOException If the operation of disconnecting from the access
	 * point fails.
	 */
	public void disconnect() throws IOException {
		// A second call does nothing, so disconnecting twice does not reach the module manager
		// again.
		if(m_connected) {
			m_moduleManager.disconnectFromAccessPoint();
			m_accessPoint = null;
			m_connected = false;
		}
	}
}
