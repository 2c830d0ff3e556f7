package com.galsatia.coap.exception;

/**
 * Request can be sent out. While there is no response due to timeout.
 * <p><b>Note: </b>
 * When CoAP client doesn't receive any server response, this means that the CoAP
 * server fails to process the request. In this situation, the client should
 * close the sending channel.</p>
 */
public class CoAPRequestTimeoutException extends Exception
{

	/**
	 * Constructs an CoAPRequestTimeoutException with <code>null</code>
	 * as its error detail message.
	 */
	public CoAPRequestTimeoutException()
	{
		// Checked, so synchronous callers must handle a response that never arrived in time.
		super();
	}

	/**
	 * Constructs a CoAPRequestTimeoutException with the specified
	 * detail message.
	 * 
	 * @param message the detail message
	 */
	public CoAPRequestTimeoutException( String message )
	{
		// The message is kept as the detail message for the timeout.
		super( message );
	}

}
