package com.galsatia.jrc;

/**
 * This is the base interface for all urc callback policies
 *
 */
public interface JRC_UrcCallbackPolicy
{	
	
	/**
	 * The URC callback can be enabled with this policy.
	 */
	static public final int CB_NORMAL = 1;

}
