package com.galsatia.lwm2m.client.exception;

/**
 * the arguments passed to an execute function are invalid.
 */
public class InvalidArgumentsException extends Exception {
	/**
	 * carries no message, so only the exception type signals the bad arguments.
	 */
	public InvalidArgumentsException() {
		super();
	}
}
