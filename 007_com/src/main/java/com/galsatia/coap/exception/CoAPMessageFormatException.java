package com.galsatia.coap.exception;

/**
 * CoAP message format is wrong.
 */
public class CoAPMessageFormatException extends RuntimeException
{

	/**
	 * Constructs an CoAPMessageFormatException with <code>null</code>
	 * as its error detail message.
	 */
	public CoAPMessageFormatException()
	{
		// Unchecked, so a malformed message surfaces without a throws clause on every caller.
		super();
	}

	/**
	 * Constructs a CoAPMessageFormatException with the specified
	 * detail message.
	 * 
	 * @param message the detail message
	 */
	public CoAPMessageFormatException( String message )
	{
		// The message is kept as the detail message.
		super( message );
	}

}
