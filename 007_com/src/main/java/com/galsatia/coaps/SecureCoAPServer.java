package com.galsatia.coaps;

import com.galsatia.coap.CoAPServer;

/**
 * The <code>SecureCoAPServer</code> interface must be implemented if a secure
 * Connection is desired.
 */
public interface SecureCoAPServer extends CoAPServer, SecureCoAPConnection
{
}
