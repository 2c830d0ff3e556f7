package com.galsatia.coap.message;

import com.galsatia.coap.message.core.Code;

/**
 * Helper class for creating CoAP message.
 */
public final class MessageHelper
{

	/**
	 * Private constructor blocks instantiation; all factories are static.
	 */
	private MessageHelper()
	{
	}

	/**
	 * Create a CoAP request with short integer of CoAP method code.
	 * 
	 * @argument code
	 *            CoAP method code
	 * @return CoAP request instance
	 */
	public static CoAPRequest newRequest( int code )
	{

		// The code goes through Code.parseCode before construction, so any check on the method
		// code happens there, before a request exists.
		return ( new CoAPRequestImpl( Code.parseCode( code ) ) );

	}

	/**
	 * Create a CoAP blockwise request with short integer of CoAP method code.
	 * 
	 * @argument code
	 *            CoAP method code
	 * @return CoAP blockwise request instance
	 */
	public static CoAPBlockwiseRequest newBlockwiseRequest( int code )
	{

		// Same parsing as newRequest, but the object also carries block option accessors.
		return ( new CoAPBlockwiseRequestImpl( Code.parseCode( code ) ) );

	}

	/**
	 * Create a CoAP request with short integer of CoAP method code and integer of
	 * CoAP message type.
	 * 
	 * @argument code CoAP method code
	 * @argument type
	 *            CoAP type, not including ACK/RESET type
	 * @return CoAP request instance
	 */
	public static CoAPRequest newRequest( int code , int type )
	{

		// 2 is the ACK type, 3 is the RESET type
		if ( 2 == type || 3 == type )
		{
			// Requests may only be confirmable or non-confirmable; ACK and RST carry replies, so
			// those types are rejected before any object is built.
			throw new IllegalArgumentException( "can not create CoAP request with ACK/RST type" );
		}

		// generate message object
		CoAPRequest request = new CoAPRequestImpl( Code.parseCode( code ) , type );

		// Returns a new instance on every call; nothing is cached or shared.
		return request;

	}

	/**
	 * Create a CoAP blockwise request with short integer of CoAP method code
	 * and integer of CoAP message type.
	 * 
	 * @argument code
	 *            CoAP method code
	 * @argument type
	 *            CoAP type, not including ACK/RESET type
	 * @return CoAP blockwise request instance
	 */
	public static CoAPBlockwiseRequest newBlockwiseRequest( int code , int type )
	{

		// 2 is the ACK type, 3 is the RESET type
		if ( 2 == type || 3 == type )
		{
			// The same ACK/RST rule as plain requests applies to blockwise ones.
			throw new IllegalArgumentException( "can not create CoAP blockwise request with ACK/RST type" );
		}

		// generate message object
		return new CoAPBlockwiseRequestImpl( Code.parseCode( code ) , type );

	}

	/**
	 * Create a CoAP response based on specified CoAP request, using the same
	 * CoAP badge and CoAP code.
	 * 
	 * @param request
	 *            original CoAP request
	 * @return a new CoAP response with same badge/code
	 */
	public static CoAPResponse newResponse( CoAPRequest request )
	{

		// The response takes the request's token so the client can match it to the request; the
		// code is copied from the request and is expected to be replaced by the handler. A null
		// request throws NullPointerException here.
		return new CoAPResponseImpl( request.getToken() , request.getCode() );

	}

	/**
	 * Create a CoAP blockwise response based on specified CoAP blockwise request,
	 * using the same CoAP badge and CoAP code.
	 * 
	 * @param request
	 *            original CoAP request
	 * @return a new CoAP response with same badge/code
	 */
	public static CoAPBlockwiseResponse newBlockwiseResponse( CoAPBlockwiseRequest request )
	{

		// Token and code are copied from the blockwise request in the same way as newResponse.
		return new CoAPBlockwiseResponseImpl( request.getToken() , request.getCode() );

	}

	/**
	 * Create a CoAP response based on specified CoAP request, using the same CoAP
	 * badge, CoAP code. CoAP type is specified as the second parameter.
	 * 
	 * @param request
	 *            original CoAP request
	 * @param type
	 *            CoAP type, not including RESET type
	 * @return a new CoAP response with same badge/code
	 */
	public static CoAPResponse newResponse( CoAPRequest request , int type )
	{

		// 3 is the RESET type
		if ( 3 == type )
		{
			// Only RST is refused here; ACK is allowed, since a response may travel piggybacked on
			// the acknowledgement.
			throw new IllegalArgumentException( "can not create CoAP response with RST type" );
		}

		// generate message object
		return new CoAPResponseImpl( request.getToken() , request.getCode() , type );

	}
	
	/**
	 * Create a CoAP blockwise response based on specified CoAP blockwise request,
	 * using the same CoAP badge, CoAP code. CoAP type is specified as the second
	 * parameter.
	 * 
	 * @param request
	 *            original CoAP request
	 * @param type
	 *            CoAP type, not including RESET type
	 * @return a new CoAP blockwise response with same badge/code
	 */
	public static CoAPBlockwiseResponse newBlockwiseResponse( CoAPBlockwiseRequest request , int type )
	{

		// 3 is the RESET type
		if ( 3 == type )
		{
			// Same RST-only rule as newResponse; ACK stays allowed for piggybacked blockwise
			// replies.
			throw new IllegalArgumentException( "can not create CoAP blockwise response with RST type" );
		}

		// generate message object
		return new CoAPBlockwiseResponseImpl( request.getToken() , request.getCode() , type );

	}

}
