package com.galsatia.lwm2m.client.exception;

/**
 * the convert process execution failed.
 */
public class ConvertFailedException extends RuntimeException {

	/**
	 * unchecked, so conversion failures pass through methods without throws clauses.
	 */
	public ConvertFailedException(String message) {
		super(message);
	}
}
