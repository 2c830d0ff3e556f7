package com.galsatia.io;

/**
 * Receives the response of a command sent with
 * {@link ATCommand#send(String, ATCommandResponseListener)}.
 */
public interface ATCommandResponseListener {

	/**
	 * @param response the complete response, up to and including the result code
	 */
	public void ATResponse(String response);
}
