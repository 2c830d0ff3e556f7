package com.galsatia.coap.listener;

import com.galsatia.coap.exception.CoAPMessageResetException;
import com.galsatia.coap.message.CoAPBlockwiseResponse;
import com.galsatia.coap.message.CoAPResponse;

/**
 * CoAP response listener. Once a CoAP request is initiated, the CoAP client
 * will notify the listener with feedback produced by corresponding response.
 * <p>
 * <b>Note:</b> For an arbitrary CoAP request, its response should be
 * notified by only one corresponding listener. Otherwise, responses received by
 * different listeners may not be reliable.
 * </p>
 * <p>
 * <b>Notes:</b> About latest information of CoAP protocol, refer to ietf draft
 * below:
 * <ul>
 * <li>
 * <a href="http://tools.ietf.org/html/draft-ietf-core-coap">The Constrained
 * Application Protocol (CoAP)</a>
 * </ul>
 */
public interface CoAPResponseListener extends CoAPListener
{

	/**
	 * Handle CoAP response message which is sent out as the request. CoAP
	 * library will parse this response and produced it to listener. This
	 * response object arrives only if corresponding request object is sent out
	 * successfully. Therefore, methods {@link #onResponseTimeout()},
	 * {@link #onResponseFailed(int,String)} and
	 * {@link #onChannelFailed(int,String)} will not be called simultaneously.
	 * 
	 * @param response
	 *            CoAP response to be handled
	 * @throws CoAPMessageResetException
	 *             if CoAP non-confirmable response is a RST message
	 */
	void onResponseArrived( CoAPResponse response ) throws CoAPMessageResetException;

	/**
	 * Handle CoAP blockwise response message which is sent out as the request.
	 * CoAP library will parse this blockwise response and produced it to
	 * listener. This blockwise response object arrives only if corresponding
	 * request object is sent out successfully. Therefore, methods
	 * {@link #onResponseTimeout()}, {@link #onResponseFailed(int,String)} and
	 * {@link #onChannelFailed(int,String)} will not be called simultaneously.
	 * 
	 * @param response
	 *            CoAP blockwise response to be handled
	 * @throws CoAPMessageResetException
	 *             if CoAP non-confirmable response is a RST message
	 */
	void onResponseArrived( CoAPBlockwiseResponse response ) throws CoAPMessageResetException;

	/**
	 * Handle the timeout of CoAP response message which is sent out as the
	 * request. CoAP library will notify the listener that no response received
	 * in limited time. This callback method only takes effect if corresponding
	 * request object is sent out successfully. Therefore, methods
	 * {@link #onResponseArrived(CoAPResponse)},
	 * {@link #onResponseFailed(int,String)} and
	 * {@link #onChannelFailed(int,String)} will not be called simultaneously.
	 */
	void onResponseTimeout();

	/**
	 * Handle the failure of CoAP response message which is sent out as the
	 * request. CoAP library will notify the listener with failure information
	 * while the response being sent is invalid. This callback method only takes
	 * effect if corresponding request object is sent out successfully.
	 * Therefore, methods {@link #onResponseArrived(CoAPResponse)},
	 * {@link #onResponseTimeout()} and {@link #onChannelFailed(int,String)}
	 * will not be called simultaneously.
	 * 
	 * @param errorCode
	 *            the code of occurring error
	 * @param errorMessage
	 *            the message of occurring error
	 * @see CoAPResultCode
	 */
	void onResponseFailed( int errorCode , String errorMessage );

	/**
	 * Handle the failure of CoAP transport channel caused by severe error. An
	 * broken channel should be resumed as soon as possible. This callback
	 * method only takes effect if corresponding request object is sent out
	 * successfully. Therefore, methods {@link #onResponseArrived(CoAPResponse)}
	 * , {@link #onResponseFailed(int,String)} and {@link #onResponseTimeout()}
	 * will not be called simultaneously.
	 * 
	 * @param errorCode
	 *            the code of occurring error
	 * @param errorMessage
	 *            the message of occurring error
	 * @see CoAPResultCode
	 */
	void onChannelFailed( int errorCode , String errorMessage );

}
