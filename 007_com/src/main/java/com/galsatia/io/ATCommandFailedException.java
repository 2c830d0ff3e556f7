package com.galsatia.io;

/**
 * Thrown when an AT command cannot be sent or its response cannot be read,
 * e.g. because the instance was released or the command was cancelled.
 */
public class ATCommandFailedException extends Exception {

	/**
	 * Without a message, getMessage() returns null.
	 */
	public ATCommandFailedException() {
		super();
	}

	public ATCommandFailedException(String message) {
		super(message);
	}
}
