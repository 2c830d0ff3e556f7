package com.sun.jme.toolkit.util.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The SocketAddressProviderRandom class picks a random free port on the
 * loopback address.
 * 
 * 
 */
public class SocketAddressProviderRandom extends SocketAddressProvider
{
    private int initialPort;

    /**
     * Default constructor.
     * 
     */
    public SocketAddressProviderRandom()
    {

    }

    /**
     * Sets the local initial listening port number.
     * 
     * @param port
     */
    public void setInitialPort(int port)
    {
        this.initialPort = port;
    }

    /**
     * Populates the attribute <code>port</code>.
     * 
     * @throws UnknownHostException 
     */
    public void create() throws UnknownHostException
    {
        // Loopback matches the address SocketLocator binds when it checks ports.
        host = InetAddress.getByName("127.0.0.1");
        SocketLocator locator = new SocketLocator();
        // The chosen port lies between initialPort and initialPort + 999.
        port = locator.findFreePort(initialPort);
    }
}
