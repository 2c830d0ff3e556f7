/*
 * Checked exception, with or without a message, declared by the client's start method.
 */
package com.galsatia.lwm2m.client.exception;

public class StartClientFailedException extends Exception {

	public StartClientFailedException(String msg) {
		super(msg);
	}

	public StartClientFailedException() {
		super();
	}
}
