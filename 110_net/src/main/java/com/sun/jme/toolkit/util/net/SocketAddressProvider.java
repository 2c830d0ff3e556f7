package com.sun.jme.toolkit.util.net;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * An abstract socket address provider. The subclasses will define a location
 * mechanism.
 * 
 */
public abstract class SocketAddressProvider
{
    /**
     * Set by subclasses, normally in their create(). Until then host is null and port is 0.
     */
    protected InetAddress host;

    protected int         port;

    /**
     * Default constructor.
     * 
     */
    public SocketAddressProvider()
    {
    }

    /**
     * Returns the socket address built from the host and port.
     * 
     * @return the socket address.
     */
    public InetSocketAddress getSocketAddress()
    {
        // A null host gives the wildcard address.
        return new InetSocketAddress(host, port);
    }
}
