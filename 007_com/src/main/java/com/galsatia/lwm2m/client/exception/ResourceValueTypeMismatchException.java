package com.galsatia.lwm2m.client.exception;

/**
 * the requested value type mismatches the type of the resource value.
 */
public class ResourceValueTypeMismatchException extends Exception {

	/**
	 * target value type mismatch
	 */
	public ResourceValueTypeMismatchException(String message) {
		// checked, so every caller of the typed IResourceValue getters must handle a mismatch.
		super(message);
	}
}
