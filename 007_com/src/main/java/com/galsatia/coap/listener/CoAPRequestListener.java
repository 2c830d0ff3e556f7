package com.galsatia.coap.listener;

import com.galsatia.coap.exception.CoAPMessageResetException;
import com.galsatia.coap.message.CoAPBlockwiseRequest;
import com.galsatia.coap.message.CoAPBlockwiseResponse;
import com.galsatia.coap.message.CoAPRequest;
import com.galsatia.coap.message.CoAPResponse;
import com.galsatia.coap.utils.InetAddress;

/**
 * CoAP request listener. Once a CoAP request arrives and it matches the
 * resource paths of this listener, the CoAP server will notify this listener. A
 * request listener can then decide to send a response to the client or ignore
 * this request.
 * <p>
 * <b>Notes:</b> About latest information of CoAP protocol, refer to ietf draft
 * below:
 * <ul>
 * <li>
 * <a href="http://tools.ietf.org/html/draft-ietf-core-coap">The Constrained
 * Application Protocol (CoAP)</a>
 * </ul>
 */
public interface CoAPRequestListener extends CoAPListener
{

	/**
	 * Handle CoAP request message. CoAP library will parse this request and
	 * generate a new response object, then listener utilizes this response
	 * object and returns the feedback to CoAP server, which will distribute it
	 * to the client side again.
	 * 
	 * @param request
	 *            CoAP request to be handled
	 * @param source
	 *            CoAP source from which the request comes
	 * @param response
	 *            empty CoAP response to be set by listener
	 * @return whether the CoAP response is sent out successfully
	 * @throws CoAPMessageResetException
	 *             if CoAP non-confirmable request can not find listener to
	 *             handle this request
	 */
	boolean onRequestArrived( CoAPRequest request , InetAddress source ,
			CoAPResponse response ) throws CoAPMessageResetException;

	/**
	 * Handle CoAP blockwise request message. CoAP library will parse this
	 * blockwise request and generate a new blockwise response object, then
	 * listener utilizes this blockwise response object and returns the feedback
	 * to CoAP server, which will distribute it to the client side again.
	 * 
	 * @param request
	 *            CoAP blockwise request to be handled
	 * @param source
	 *            CoAP source from which the request comes
	 * @param response
	 *            empty CoAP blockwise response to be set by listener
	 * @return whether the CoAP blockwise response is sent out successfully
	 * @throws CoAPMessageResetException
	 *             if CoAP non-confirmable request can not find listener to
	 *             handle this request
	 */
	boolean onRequestArrived( CoAPBlockwiseRequest request , InetAddress source ,
	                          CoAPBlockwiseResponse response ) throws CoAPMessageResetException;

}
