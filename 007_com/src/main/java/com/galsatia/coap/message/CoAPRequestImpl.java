package com.galsatia.coap.message;

import com.galsatia.coap.message.core.Code;

/**
 * CoAP request; created through {@link MessageHelper}.
 */
public class CoAPRequestImpl extends MessageImpl implements CoAPRequest
{
	/**
	 * Confirmable request; the CoAP engine assigns the <b>Token</b> if none is set.
	 */
	public CoAPRequestImpl( Code code )
	{
		// Type 0 is Confirmable in CoAP.
		this( code , 0 );
	}

	public CoAPRequestImpl( Code code , int type )
	{
		// No token until one is set or the engine assigns it.
		super( null , code , type );
	}

	public int getMethod()
	{
		// The raw code value, as held by the message's Code.
		return getCodeInteger();
	}

	public String getURI()
	{
		return opts().getUriString();
	}

	public void setURI( String uri )
	{
		// "sensors/temp?unit=c" sets path "sensors/temp" and query "unit=c"; with no '?' the query
		// is set to "".
		String[] parts = splitUri( uri );
		setURIPath( parts[0] );
		setURIQuery( parts[1] );
	}

	public String getURIPath()
	{
		return opts().getUriPathString();
	}

	public void setURIPath( String path )
	{
		opts().setUriPath( path );
	}

	public String getURIQuery()
	{
		return opts().getUriQueryString();
	}

	public void setURIQuery( String query )
	{
		opts().setUriQuery( query );
	}

	public int getAccept()
	{
		return opts().getAccept();
	}

	public void setAccept( int accept )
	{
		opts().setAccept( accept );
	}

	public boolean hasAccept()
	{
		return opts().hasAccept();
	}

	public boolean isAccept( int accept )
	{
		return opts().isAccept( accept );
	}

	public void removeAccept()
	{
		opts().removeAccept();
	}
}
