/*
 * Learns the remoting port from the Java ME side. create() opens a server socket on listeningPort
 * with an accept timeout. start() then accepts one connection, reads a single int as the port,
 * sets the host to the loopback address and closes the server socket. Registering as an observer
 * of the client launcher lets clientTerminated() close the server socket and release a blocked
 * accept(). port and host are fields inherited from SocketAddressProvider.
 */
package com.sun.jme.toolkit.remoting.bridge;

import com.sun.jme.toolkit.util.net.RemoteClientLauncher;
import com.sun.jme.toolkit.util.net.RemoteClientObserver;
import com.sun.jme.toolkit.util.net.SocketAddressProvider;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.log4j.Logger;

/**
 * Dynamic socket address provider where the remoting port number is sent from
 * Java ME side to Java SE side over the notification port.
 * 
 */
public class SocketAddressProviderDynamic extends SocketAddressProvider implements RemoteClientObserver {
    private static final Logger LOGGER = Logger.getLogger(SocketAddressProviderDynamic.class);

    private int timeout;
    private int listeningPort;
    private transient ServerSocket notificationServerSocket;
    private RemoteClientLauncher remoteClientLauncher;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setListeningPort(int listeningPort) {
        this.listeningPort = listeningPort;
    }

    public void setRemoteClientLauncher(RemoteClientLauncher remoteClientLauncher) {
        this.remoteClientLauncher = remoteClientLauncher;
        remoteClientLauncher.addObserver(this);
    }

    public void create() throws IOException {
        notificationServerSocket = new ServerSocket(listeningPort);
        // The timeout is in milliseconds, and zero makes accept() wait without limit.
        notificationServerSocket.setSoTimeout(timeout);
    }

    public void clientTerminated() {
        // client terminated, unblock accept() call
        if (notificationServerSocket != null) {
            try {
                notificationServerSocket.close();
            } catch (IOException e) {
                // could throw exception if accept() was already unblocked
            }
        }
    }

    public void start() throws IOException {
        // check for serverPortNumber connection from Java ME side
        try {
            LOGGER.debug("Waiting for serverPortNumber");
            port = receiveRemotingPortNumber();
            host = InetAddress.getByName("127.0.0.1");
            LOGGER.debug("serverPortNumber=" + port);
        } catch (SocketTimeoutException e) {
            LOGGER.warn("Java ME side did not connect!");
            throw e;
        } finally {
            // close server socket
            try {
                // Closing in finally means start() can accept only once; a second call meets a
                // closed server socket.
                notificationServerSocket.close();
            } catch (IOException ex) {
                // ignore: already closed
            }
        }
    }

    private int receiveRemotingPortNumber() throws IOException {
        if (remoteClientLauncher.isClientTerminated()) {
            throw new IOException("Java ME side terminated");
        }

        Socket socket = notificationServerSocket.accept();
        try {
            DataInputStream dis = new DataInputStream(socket.getInputStream());
            try {
                // readInt takes four big-endian bytes, so 00 00 1F 90 gives port 8080.
                return dis.readInt();
            } finally {
                dis.close();
            }
        } finally {
            socket.close();
        }
    }

    public int getLocalPort() {
        return notificationServerSocket.getLocalPort();
    }
}
