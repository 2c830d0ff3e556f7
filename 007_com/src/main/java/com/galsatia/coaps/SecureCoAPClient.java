package com.galsatia.coaps;

import com.galsatia.coap.CoAPClient;

/**
 * The <code>SecureCoAPClient</code> interface must be implemented if a secure
 * Connection is desired.
 */
public interface SecureCoAPClient extends CoAPClient, SecureCoAPConnection
{
}
