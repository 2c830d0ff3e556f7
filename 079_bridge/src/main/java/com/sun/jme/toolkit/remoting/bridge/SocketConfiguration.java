package com.sun.jme.toolkit.remoting.bridge;

import java.net.Socket;
import java.net.SocketException;

/**
 * Options of the socket to the Java ME side, set before it connects.
 */
public class SocketConfiguration {
    private boolean tcpNoDelay = true;

    public void setTcpNoDelay(final boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
    }

    public void applyTo(final Socket socket) throws SocketException {
        socket.setTcpNoDelay(tcpNoDelay);
    }
}
