package com.galsatia.lwm2m.client.exception;

/**
 * this exception normally used when the input given to a API function is invalid.
 */
public class InvalidValueException extends RuntimeException {
	
	/**
	 * unchecked; Lwm2mPath(String) throws it for a null or non-numeric path.
	 */
	public InvalidValueException(String msg) {
		super(msg);
	}

}
