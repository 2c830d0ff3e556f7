package com.galsatia.coap;

import com.galsatia.coap.exception.CoAPChannelFailedException;
import com.galsatia.coap.exception.CoAPMessageFormatException;
import com.galsatia.coap.exception.CoAPRequestFailedException;
import com.galsatia.coap.exception.CoAPRequestTimeoutException;
import com.galsatia.coap.listener.CoAPResponseListener;
import com.galsatia.coap.message.CoAPRequest;
import com.galsatia.coap.message.CoAPResponse;
import com.galsatia.coap.utils.InetAddress;

/**
 * CoAP connection for client.
 */
public interface CoAPClient extends CoAPConnection
{

	/**
	 * Check out to server end.
	 * 
	 * @return	CoAP server bound to engraved end
	 */
	CoAPServer engrave();

	/**
	 * Send request and wait response synchronously.
	 * 
	 * @param request	request message being sent
	 * @param host		target address IP or host name
	 * @param port		target address port
	 * @return			response message
	 * @throws CoAPMessageFormatException		if request has unknown methods, types while its options is invalid
	 * @throws CoAPChannelFailedException		if request can not be sent out caused by IO error
	 * @throws CoAPRequestFailedException		if server provides no response caused by server error
	 * @throws CoAPRequestTimeoutException		if server provides no response caused by timeout
	 */
	CoAPResponse send( CoAPRequest request, String host, int port ) throws CoAPMessageFormatException, CoAPChannelFailedException, CoAPRequestFailedException, CoAPRequestTimeoutException;

	/**
	 * Send request and wait response synchronously.
	 * 
	 * @param request	request message being sent
	 * @param address	target address
	 * @return			response message
	 * @throws CoAPMessageFormatException		if request has unknown methods, types while its options is invalid
	 * @throws CoAPChannelFailedException		if request can not be sent out caused by IO error
	 * @throws CoAPRequestFailedException		if server provides no response caused by server error
	 * @throws CoAPRequestTimeoutException		if server provides no response caused by timeout
	 */
	CoAPResponse send( CoAPRequest request, InetAddress address ) throws CoAPMessageFormatException, CoAPChannelFailedException, CoAPRequestFailedException, CoAPRequestTimeoutException;

	/**
	 * Send request and wait response asynchronously.
	 * 
	 * @param request	request message being sent
	 * @param host		target address IP or host name
	 * @param port		target address port
	 * @param listener	response listener bound to corresponding request
	 * @throws CoAPMessageFormatException		if request has unknown methods, types while its options is invalid
	 */
	void send( CoAPRequest request, String host, int port, CoAPResponseListener listener ) throws CoAPMessageFormatException;

	/**
	 * Send request and wait response asynchronously.
	 * 
	 * @param request	request message being sent
	 * @param address	target address
	 * @param listener	response listener bound to corresponding request
	 * @throws CoAPMessageFormatException		if request has unknown methods, types while its options is invalid
	 */
	void send( CoAPRequest request, InetAddress address, CoAPResponseListener listener ) throws CoAPMessageFormatException;

}
