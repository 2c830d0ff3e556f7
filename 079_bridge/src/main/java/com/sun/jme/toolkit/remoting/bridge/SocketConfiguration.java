package com.sun.jme.toolkit.remoting.bridge;

import java.net.Socket;
import java.net.SocketException;

/**
 * Options for the sockets to a Java ME runtime, applied before they connect. An option that is
 * not set leaves the socket's default.
 */
public class SocketConfiguration {

    private Boolean tcpNoDelay;
    private Boolean keepAlive;

    public void setTcpNoDelay(boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void applyTo(Socket socket) throws SocketException {
        if (tcpNoDelay != null) {
            socket.setTcpNoDelay(tcpNoDelay);
        }
        if (keepAlive != null) {
            socket.setKeepAlive(keepAlive);
        }
    }
}
