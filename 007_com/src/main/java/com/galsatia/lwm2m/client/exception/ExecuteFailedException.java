package com.galsatia.lwm2m.client.exception;

/**
 * failure happened during the execute process.
 */
public class ExecuteFailedException extends Exception {

	/**
	 * failures occured during the execute process.
	 */
	public ExecuteFailedException() {
		// checked; it is declared by doExecute of object instance handlers.
		super();
	}

	/**
	 * failures occured during the execute process.
	 */
	public ExecuteFailedException(String message) {
		super(message);
	}
	
}
