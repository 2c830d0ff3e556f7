package com.galsatia.coap.message.core;

/**
 * Set of the CoAP <b>Options</b> of a message.
 */
public class OptionSet
{
	private final org.eclipse.californium.core.coap.OptionSet options;

	public OptionSet()
	{
		this( new org.eclipse.californium.core.coap.OptionSet() );
	}

	/**
	 * @param options options held (not copied)
	 */
	public OptionSet( org.eclipse.californium.core.coap.OptionSet options )
	{
		// The given set is wrapped, so changes through either this object or the caller's
		// reference show in both.
		this.options = options;
	}

	/**
	 * @param origin options to be copied
	 */
	public OptionSet( OptionSet origin )
	{
		this( new org.eclipse.californium.core.coap.OptionSet( origin.options ) );
	}

	public void addOption( Option option )
	{
		// Goes into the wrapped set, so it is visible through getOptions() as well.
		options.addOption( option );
	}

	/**
	 * @return the options in the form of the CoAP engine, changes write through
	 */
	public org.eclipse.californium.core.coap.OptionSet getOptions()
	{
		return options;
	}
}
