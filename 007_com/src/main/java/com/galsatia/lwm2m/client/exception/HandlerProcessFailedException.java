package com.galsatia.lwm2m.client.exception;

/**
 * external handler handle process failed.
 */
public class HandlerProcessFailedException extends Exception {

	/**
	 * checked failure that handler callbacks such as doRead, doWrite and doInit report.
	 */
	public HandlerProcessFailedException(String msg) {
		super(msg);
	}
}
