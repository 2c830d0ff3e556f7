package com.galsatia.coap.exception;

/**
 * CoAP RESET message error.
 * <p><b>Note: </b>
 * When CoAP server receives request with CoAP Empty code and CoAP non-confirmable
 * type, a RST exception will be processed. In this situation, server should
 * close the listener bound to corresponding request.</p>
 */
public class CoAPMessageResetException extends RuntimeException
{

	/**
	 * Constructs an CoAPMessageResetException with <code>null</code>
	 * as its error detail message.
	 */
	public CoAPMessageResetException()
	{
		// Unchecked, so listener callbacks can throw it even where the interface declares nothing.
		super();
	}

	/**
	 * Constructs a CoAPMessageResetException with the specified
	 * detail message.
	 * 
	 * @param message the detail message
	 */
	public CoAPMessageResetException( String message )
	{
		// The message is kept as the detail message for the reset cause.
		super( message );
	}

}
