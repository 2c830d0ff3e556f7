package com.sun.jme.toolkit.remoting.bridge;

import com.sun.jme.toolkit.util.net.SocketAddressProvider;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * This class is responsible for creating the network connection. Runs on jse side.
 *  
 */
public class JavameSocketConnector {
    private static final Logger LOGGER = Logger.getLogger(JavameSocketConnector.class);

    private SocketAddressProvider javameSocketAddressProvider;
    private int delay; // delay in milliseconds to wait before the connection
                        // is attempted
    private int retries;

    public void setDelay(final int delay) {
        this.delay = delay;
    }

    public void setRetries(final int retries) {
        this.retries = retries;
    }

    public void setJavameSocketAddressProvider(final SocketAddressProvider javameSocketAddressProvider) {
        this.javameSocketAddressProvider = javameSocketAddressProvider;
    }

    /**
     * Total wait is about delay + (retries + 1) seconds. For example, delay 500 and retries 3
     * gives four attempts, a first wait of 0.5 s and up to 4 s more.
     */
    public Socket connect(SocketConfiguration socketConfiguration) throws IOException {
        sleep(delay);

        // Configuration is applied before connect, because options such as buffer sizes must be
        // set before the connection is made.
        Socket socket = new Socket();
        if (socketConfiguration != null) {
            socketConfiguration.applyTo(socket);
        }

        // Asked once per connect call, so every retry goes to the same address.
        final InetSocketAddress socketAddress = javameSocketAddressProvider.getSocketAddress();
        int n = retries;
        for (;;) {
            try {
                LOGGER.debug("Connecting to " + socketAddress);
                socket.connect(socketAddress);
                LOGGER.debug("Connected to " + socketAddress);
                return socket;
            } catch (IOException e) {
                // Java ME side may not be ready to accept connection yet, ignore for a
                // moment
            }

            // connection has not been successful yet, wait one second per retry
            sleep(1000);
            // Post-decrement: with retries = 0 the method still makes one attempt and then fails
            // after sleeping one second.
            if (n-- <= 0) {
                throw new IOException("Could not connect to " + socketAddress);
            }

            // a socket whose connect failed is closed and can't be reused
            socket = new Socket();
            if (socketConfiguration != null) {
                socketConfiguration.applyTo(socket);
            }
        }
    }

    private static void sleep(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            // Interruption is turned into an unchecked exception, which ends the retry loop.
            throw new RuntimeException(e);
        }
    }
}
