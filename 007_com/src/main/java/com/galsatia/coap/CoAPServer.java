package com.galsatia.coap;

import com.galsatia.coap.exception.CoAPChannelFailedException;
import com.galsatia.coap.exception.CoAPMessageFormatException;
import com.galsatia.coap.exception.CoAPResponseFailedException;
import com.galsatia.coap.exception.CoAPResponseTimeoutException;
import com.galsatia.coap.listener.CoAPRequestListener;
import com.galsatia.coap.listener.CoAPResponseSendingListener;
import com.galsatia.coap.message.CoAPResponse;
import com.galsatia.coap.utils.InetAddress;

/**
 * CoAP connection for server.
 */
public interface CoAPServer extends CoAPConnection
{

	/**
	 * Register CoAP request listener. CoAP server will process all requests
	 * under specifed resources.
	 * 
	 * @param listener request listener to be registered
	 */
	void addRequestListener( CoAPRequestListener listener );

	/**
	 * Delete CoAP request listener. After being deleted, CoAP server will not
	 * process further requests under specified resource.
	 * 
	 * @param listener request listener to be deleted
	 */
	void removeRequestListener( CoAPRequestListener listener );

	/**
	 * Delete all CoAP request listeners on all resources.
	 */
	void removeAllRequestListeners();

	/**
	 * Check out to client end.
	 * 
	 * @return	CoAP client bound to engraved end
	 */
	CoAPClient engrave();

	/**
	 * Send response synchronously.
	 * 
	 * @param response	response message being sent
	 * @param host		target address IP or host name
	 * @param port		target address port
	 * @throws CoAPMessageFormatException		if response has unknown code
	 * @throws CoAPChannelFailedException		if response can not be sent out caused by IO error
	 * @throws CoAPResponseFailedException		if client receives no response caused by client error
	 * @throws CoAPResponseTimeoutException		if clients does not response caused by timeout
	 */
	void send( CoAPResponse response, String host, int port ) throws CoAPMessageFormatException, CoAPChannelFailedException, CoAPResponseFailedException, CoAPResponseTimeoutException;

	/**
	 * Send response synchronously.
	 * 
	 * @param response	response message being sent
	 * @param address	target address
	 * @throws CoAPMessageFormatException		if response has unknown code
	 * @throws CoAPChannelFailedException		if response can not be sent out caused by IO error
	 * @throws CoAPResponseFailedException		if client receives no response caused by client error
	 * @throws CoAPResponseTimeoutException		if clients does not response caused by timeout
	 */
	void send( CoAPResponse response, InetAddress address ) throws CoAPMessageFormatException, CoAPChannelFailedException, CoAPResponseFailedException, CoAPResponseTimeoutException;

	/**
	 * Send response asynchronously. If contained listener is null, then this
	 * method will not throw any exception. Otherwise, the exception information
	 * will be sent to the listener.
	 * 
	 * @param response	response message being sent
	 * @param host		target address IP or host name
	 * @param port		target address port
	 * @param listener	response sending listener bound to corresponding request
	 * @throws CoAPMessageFormatException		if response has unknown code
	 */
	void send( CoAPResponse response, String host, int port, CoAPResponseSendingListener listener ) throws CoAPMessageFormatException;

	/**
	 * Send response asynchronously. If contained listener is null, then this
	 * method will not throw any exception. Otherwise, the exception information
	 * will be sent to the listener.
	 * 
	 * @param response	response message being sent
	 * @param address	target address
	 * @param listener	response sending listener bound to corresponding request
	 * @throws CoAPMessageFormatException		if response has unknown code
	 */
	void send( CoAPResponse response, InetAddress address, CoAPResponseSendingListener listener ) throws CoAPMessageFormatException;

}
