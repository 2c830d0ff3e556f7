package com.galsatia.coap.message;

import com.galsatia.coap.message.core.Code;
import com.galsatia.coap.message.core.Token;

/**
 * CoAP response; created through {@link MessageHelper}.
 */
public class CoAPResponseImpl extends MessageImpl implements CoAPResponse
{
	/**
	 * Response piggy-backed on the acknowledgement.
	 */
	public CoAPResponseImpl( Token token , Code code )
	{
		// Type 2 is Acknowledgement in CoAP, as a piggy-backed response needs.
		this( token , code , 2 );
	}

	public CoAPResponseImpl( Token token , Code code , int type )
	{
		super( token , code , type );
	}

	public String getLocation()
	{
		return opts().getLocationString();
	}

	public void setLocation( String location )
	{
		// Split like a request URI: "/x?y" sets path "/x" and query "y"; with no '?' the query is
		// set to "".
		String[] parts = splitUri( location );
		setLocationPath( parts[0] );
		setLocationQuery( parts[1] );
	}

	public String getLocationPath()
	{
		return opts().getLocationPathString();
	}

	public void setLocationPath( String path )
	{
		opts().setLocationPath( path );
	}

	public String getLocationQuery()
	{
		return opts().getLocationQueryString();
	}

	public void setLocationQuery( String query )
	{
		opts().setLocationQuery( query );
	}
}
