package com.galsatia.coap.exception;

/**
 * Channel is broken caused by IO exception, internal error, etc.
 */
public class CoAPChannelFailedException extends RuntimeException
{

	/**
	 * Constructs an CoAPChannelFailedException with <code>null</code>
	 * as its error detail message.
	 */
	public CoAPChannelFailedException()
	{
		// Unchecked, so callers of send need not catch it even though the interfaces declare it.
		super();
	}

	/**
	 * Constructs a CoAPChannelFailedException with the specified
	 * detail message.
	 * 
	 * @param message the detail message
	 */
	public CoAPChannelFailedException( String message )
	{
		// The message is kept as the detail message.
		super( message );
	}

}
