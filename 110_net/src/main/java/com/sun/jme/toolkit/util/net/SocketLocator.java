package com.sun.jme.toolkit.util.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Random;

import org.apache.log4j.Logger;

/**
 * The goal of this utility class is to find a non already binded port.
 * 
 * 
 */
public class SocketLocator
{
    private static final Logger LOGGER = Logger.getLogger(SocketLocator.class);

    /**
     * Checks if we can bind a free port number.
     * 
     * @param port
     *            the local port number.
     * @return true if the port number is available, false otherwise.
     */
    public boolean isPortAvailable(int port)
    {
        boolean result = true;
        ServerSocket s = null;
        try
        {
            s = new ServerSocket();
            // With address reuse off, a port still held by a lingering connection counts as taken.
            s.setReuseAddress(false);
            s.bind(new InetSocketAddress("127.0.0.1", port));
            // The socket is closed at once, so the result only holds at the moment of the check.
            s.close();
        }
        catch (IOException e)
        {
            result = false;
        }

        return result;
    }

    /**
     * This method tries to bind a server socket using a random port number.
     * 
     * @param n
     *            the lower bound
     * @return a free port number.
     */
    public int findFreePort(int n)
    {
        // Seeded from the clock, so each call draws a different sequence.
        Random r = new Random(System.currentTimeMillis());
        int port = 0;
        do
        {
            // Draws fall in n to n + 999 and may repeat. The loop runs until one binds.
            port = n + r.nextInt(1000);
        }
        while (isPortAvailable(port) == false);
        LOGGER.debug("Found free port " + port + " (searched from " + n + ")");
        return port;
    }
}
