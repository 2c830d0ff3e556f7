package com.galsatia.coap;

import javax.microedition.io.Connection;

/**
 * CoAP connection for client/server, composed with MIDP Datagram interfaces.
 * 
 */
public interface CoAPConnection extends Connection
{

	/**
	 * Get the name of the long-encoded local IP (v4) address.
	 * 
	 * @return local IP address name (long-encoded form)
	 */
	String getLocalIP();

	/**
	 * Get the local port number.
	 * 
	 * @return local port number
	 */
	int getLocalPort();

}
