package com.galsatia.io;

/**
 * Definition of bearer states.
 * 
 * <p>Bearer states may change depending on the internal connection state.</p>
 *
 */

public interface BearerControlStates{

	/**
	 * State of the Bearer is unknown.
	 */
	public static final int BEARER_STATE_UNKNOWN      = 0;

	/**
	 * Bearer is down - the bearer is disconnected, state not initialized.
	 */
	public static final int BEARER_STATE_DOWN         = 1;

	/**
	 * Bearer is about to connect. The connection is not established yet.
	 */
	public static final int BEARER_STATE_CONNECTING   = 2;

	/**
	 * Bearer is up - cellular connection is established, data transfer possible.
	 */
	public static final int BEARER_STATE_UP           = 3;

	/**
	 * Bearer is about to close the connection. Data transfer is not possible anymore.
	 */
	public static final int BEARER_STATE_CLOSING      = 4;
	
	/**
	 * Bearer is up.
	 * Normal cellular connectivity has been lost.
	 * Data transfer is possible only to permitted hosts.
	 */
	public static final int BEARER_STATE_LIMITED_UP   = 5;

}
