package com.galsatia.coap.exception;

/**
 * Requested CoAP method or option is not supported.
 */
public class CoAPNotSupportedException extends RuntimeException
{

	/**
	 * Constructs an CoAPNotSupportedException with <code>null</code>
	 * as its error detail message.
	 */
	public CoAPNotSupportedException()
	{
		// Unchecked, so an unsupported method or option can be raised from any call.
		super();
	}

	/**
	 * Constructs a CoAPNotSupportedException with the specified
	 * detail message.
	 * 
	 * @param message the detail message
	 */
	public CoAPNotSupportedException( String message )
	{
		// The message is kept as the detail message.
		super( message );
	}

}
