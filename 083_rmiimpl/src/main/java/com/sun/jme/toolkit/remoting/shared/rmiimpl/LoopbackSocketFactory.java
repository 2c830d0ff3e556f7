package com.sun.jme.toolkit.remoting.shared.rmiimpl;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

/**
 * RMI socket factory that keeps the toolkit's processes on this machine: servers listen on the
 * loopback address only, and clients connect to it whatever host a stub names.
 */
public class LoopbackSocketFactory implements RMIClientSocketFactory, RMIServerSocketFactory, Serializable {

    public ServerSocket createServerSocket(int port) throws IOException {
        return new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
    }

    public Socket createSocket(String host, int port) throws IOException {
        return new Socket(InetAddress.getLoopbackAddress(), port);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
