package com.galsatia.coap.exception;

/**
 * Request can be sent out. While there is no response due to server errors.
 * <p><b>Note: </b>
 * When CoAP client doesn't receive any server response, this means that the CoAP
 * server fails to process the request. In this situation, the client should
 * close the sending channel.</p>
 */
public class CoAPRequestFailedException extends Exception
{

	/**
	 * Constructs an CoAPRequestFailedException with <code>null</code>
	 * as its error detail message.
	 */
	public CoAPRequestFailedException()
	{
		// Checked, unlike the channel and format exceptions, so synchronous callers must handle a
		// missing server response.
		super();
	}

	/**
	 * Constructs a CoAPRequestFailedException with the specified
	 * detail message.
	 * 
	 * @param message the detail message
	 */
	public CoAPRequestFailedException( String message )
	{
		// The message is kept as the detail message for the server failure.
		super( message );
	}

}
