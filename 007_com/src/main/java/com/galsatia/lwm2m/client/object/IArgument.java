package com.galsatia.lwm2m.client.object;

/**
 * this interface defines the behavior on arguments that can be
 * sent to execute resources.
 */
public interface IArgument {
	
	/**
	 * return the arguments.
	 */
	public String[] getArguments();

}
