package com.galsatia.coap.message.core;

/**
 * CoAP <b>Token</b> of 0 to 8 bytes, matching a response to its request.
 */
public class Token extends org.eclipse.californium.core.coap.Token
{
	/**
	 * The bytes are passed on unchanged; this class checks nothing about their length.
	 */
	public Token( byte[] token )
	{
		super( token );
	}

	/**
	 * @return the token bytes
	 */
	public byte[] toByteArray()
	{
		return getBytes();
	}

	/**
	 * @return the token bytes as hexadecimal string
	 */
	public String toString()
	{
		return getAsString();
	}
}
