package com.galsatia.coap.exception;

/**
 * Response can be sent out. While there is no client response due to timeout.
 * <p><b>Note: </b>
 * When CoAP server doesn't receive any client response, this means that the CoAP
 * client fails to process the response.</p>
 * <p><b>Note: </b>
 * In this situation, the server will NOT close the listener bound with originated
 * request, so that the client can resend the same request later. However, if the
 * listener has been closed in other reasons (e.g. caching size insufficient),
 * the server will ignore the client requests until receiving a new request.</p>
 */
public class CoAPResponseTimeoutException extends Exception
{

	/**
	 * Constructs an CoAPResponseTimeoutException with <code>null</code>
	 * as its error detail message.
	 */
	public CoAPResponseTimeoutException()
	{
		// Checked, so synchronous senders must handle a missing client reply; the request listener
		// stays bound after it.
		super();
	}

	/**
	 * Constructs a CoAPResponseTimeoutException with the specified
	 * detail message.
	 * 
	 * @param message the detail message
	 */
	public CoAPResponseTimeoutException( String message )
	{
		// The message is kept as the detail message for the timeout.
		super( message );
	}

}
