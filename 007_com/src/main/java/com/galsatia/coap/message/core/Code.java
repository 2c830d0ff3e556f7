package com.galsatia.coap.message.core;

import org.eclipse.californium.core.coap.CoAP;

/**
 * CoAP <b>Code</b>: a 3-bit class and a 5-bit detail, written "c.dd"
 * (0.00 empty, 0.01-0.31 methods, 2.xx-5.xx responses).
 */
public final class Code
{
	private final int value;

	private Code( int value )
	{
		this.value = value;
	}

	/**
	 * Parse a code from its short integer form.
	 * 
	 * @param code CoAP code integer
	 * @return the code object
	 * @throws IllegalArgumentException if the integer is no empty, method or response code
	 */
	public static Code parseCode( int code )
	{
		// 0 (0.00, the empty message) is accepted although it is neither a request nor a response
		// code.
		if ( code != 0 && !CoAP.isRequest( code ) && !CoAP.isResponse( code ) )
		{
			throw new IllegalArgumentException( "unknown CoAP code " + code );
		}
		return new Code( code );
	}

	/**
	 * Parse a code from its "c.dd" string form.
	 * 
	 * @param code CoAP code string
	 * @return the code object
	 */
	public static Code parseCode( String code )
	{
		int dot = code.indexOf( '.' );
		try
		{
			// The class is shifted above the 5 detail bits: "2.05" gives (2 << 5) | 5 = 69. With
			// no dot, substring(0, -1) throws, and like a non-number this ends as
			// IllegalArgumentException.
			return parseCode( ( Integer.parseInt( code.substring( 0 , dot ) ) << 5 ) | Integer.parseInt( code.substring( dot + 1 ) ) );
		}
		catch ( RuntimeException e )
		{
			throw new IllegalArgumentException( "unknown CoAP code " + code );
		}
	}

	public int getValue()
	{
		return value;
	}

	public int getCodeClass()
	{
		return CoAP.getCodeClass( value );
	}

	public int getCodeDetail()
	{
		return CoAP.getCodeDetail( value );
	}

	public boolean equals( Object o )
	{
		return o instanceof Code && ( (Code) o ).value == value;
	}

	public int hashCode()
	{
		return value;
	}

	public String toString()
	{
		return CoAP.formatCode( value );
	}
}
