/*
 * Abstract URC subclass that only passes a type or name, plus buffer and non-idle policies, on to
 * JRC_Urc.
 */
package com.galsatia.jrc;

public abstract class JRC_Urc_Extended extends JRC_Urc
{

	protected JRC_Urc_Extended(JRC_UrcType type, int bufferPolicy, int nonIdlePolicy)
	{
		super(type, bufferPolicy, nonIdlePolicy);
	}


	public JRC_Urc_Extended(String name, int bufferPolicy, int nonIdlePolicy)
	{
		super(name, bufferPolicy, nonIdlePolicy);
	}
}
