package com.galsatia.coap.listener;

/**
 * CoAP specified listener for dealing with CoAP requests/responses. A CoAP
 * request listener is bound to a specified resoure while it can be bound to a
 * CoAP response corresponding to a specified request.
 */
public interface CoAPListener
{
}
