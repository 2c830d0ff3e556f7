package com.galsatia.coaps;

import com.galsatia.coap.CoAPConnection;

import java.io.IOException;

import javax.microedition.io.SecurityInfo;

/**
 * The <code>SecureCoAPConnection</code> interface must be implemented if a secure
 * Connection is desired.
 */
public interface SecureCoAPConnection extends CoAPConnection
{
	/**
	 * Return the security information of the current CoAP connection.
	 * 
	 * @return security information of the CoAP connection.
	 */
	SecurityInfo getSecurityInfo() throws IOException;	
}
