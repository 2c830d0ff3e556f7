package com.galsatia.lwm2m.client;

import com.galsatia.lwm2m.client.exception.StartClientFailedException;

/**
 * define the client operations.
 */
public interface ILwm2mClient {

	/**
	 * start the client
	 */
	public void start() throws StartClientFailedException;
	
	/**
	 * stop the client
	 */
	public void stop();
}
