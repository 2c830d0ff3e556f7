package com.galsatia.coap.listener;

/**
 * CoAP response sending listener. Once a CoAP repsonse is initiated, the CoAP
 * server will notify the listener with sending result of corresponding response.
 * <p><b>Note:</b> For an arbitrary CoAP response, its sending result should be
 * notified by only one corresponding listener. Otherwise, sending results
 * received by different listeners may not be reliable.</p>
 */
public interface CoAPResponseSendingListener extends CoAPListener
{

	/**
	 * Handle the successful of CoAP response message which is sent out to the
	 * client. Therefore, methods {@link #onResponseSendingFailed(int,String)},
	 * {@link #onResponseSendingTimeout()} and
	 * {@link #onChannelFailed(int,String)} will not be called simultaneously.
	 */
	void onResponseSent();

	/**
	 * Handle the timeout of CoAP response message which is sent out to the
	 * client. CoAP library will notify the listener that no ACK of this response.
	 * This callback method only takes effect if corresponding response message is
	 * confirmable. Therefore, {@link #onResponseSendingTimeout()} and
	 * {@link #onResponseSent()} will not be called simultaneously.
	 */
	void onResponseSendingTimeout();

	/**
	 * Handle the failure of CoAP response message which is sent out to the
	 * client. CoAP library will notify the listener with failure information
	 * while the response being sent is invalid or RST is received. Therefore,
	 * methods {@link #onResponseSent()}, {@link #onResponseSendingTimeout()}
	 * and {@link #onChannelFailed(int,String)} will not be called
	 * simultaneously.
	 * 
	 * @param errorCode
	 *            the code of occurring error
	 * @param errorMessage
	 *            the message of occurring error
	 * @see CoAPResultCode
	 */
	void onResponseSendingFailed( int errorCode , String errorMessage );

	/**
	 * Handle the failure of CoAP transport channel caused by severe error. An
	 * broken channel should be resumed as soon as possible. Therefore, methods
	 * {@link #onResponseSent()}, {@link #onResponseSendingFailed(int,String)}
	 * and {@link #onResponseSendingTimeout()} will not be called simultaneously.
	 * 
	 * @param errorCode
	 *            the code of occurring error
	 * @param errorMessage
	 *            the message of occurring error
	 * @see CoAPResultCode
	 */
	void onChannelFailed( int errorCode , String errorMessage );

}
