package com.galsatia.lwm2m.client.exception;

/**
 * indicate a situation that should not be possible, but anyway throw
 * a runtime exception to stop the current function execution.
 */
public class ShouldImpossibleRuntimeException extends RuntimeException {
	
	/**
	 * unchecked, so it can abort methods that declare no exceptions.
	 */
	public ShouldImpossibleRuntimeException(String s) {
		super(s);
	}

}
