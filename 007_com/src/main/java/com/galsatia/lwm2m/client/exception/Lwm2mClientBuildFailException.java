/*
 * Checked exception with a message, declared by the client builder's build method.
 */
package com.galsatia.lwm2m.client.exception;

public class Lwm2mClientBuildFailException extends Exception {

	public Lwm2mClientBuildFailException(String msg) {
		super(msg);
	}
}
