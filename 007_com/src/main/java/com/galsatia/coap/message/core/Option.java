package com.galsatia.coap.message.core;

/**
 * CoAP <b>Option</b>: number and value.
 */
public class Option extends org.eclipse.californium.core.coap.Option
{
	/**
	 * Only hands number and value to the CoAP engine's Option; this class adds no checks.
	 */
	public Option( int number , byte[] value )
	{
		super( number , value );
	}

	public Option( int number , String value )
	{
		super( number , value );
	}

	public Option( int number , int value )
	{
		super( number , value );
	}
}
