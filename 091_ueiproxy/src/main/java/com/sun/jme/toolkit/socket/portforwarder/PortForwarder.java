package com.sun.jme.toolkit.socket.portforwarder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Forwards every connection made to a local port to a port of a host, in both directions,
 * until it is stopped; or connects a listener at a given host and port to that port.
 */
public class PortForwarder {

    private final int localPort;
    private final InetAddress remoteHost;
    private final int remotePort;
    private ServerSocket server;

    public PortForwarder(int localPort, InetAddress remoteHost, int remotePort) {
        this.localPort = localPort;
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
    }

    public synchronized void start() throws IOException {
        final ServerSocket listening = new ServerSocket(localPort, 0, InetAddress.getLoopbackAddress());
        server = listening;
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        Socket local = listening.accept();
                        try {
                            forward(local);
                        } catch (IOException e) {
                            local.close();
                        }
                    }
                } catch (IOException e) {
                    // stopped
                }
            }
        }, "Port forwarder " + localPort);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Connects to the listener at host:port and forwards that connection to the remote port. */
    public void connect(InetAddress host, int port) throws IOException {
        Socket local = new Socket(host, port);
        try {
            forward(local);
        } catch (IOException e) {
            local.close();
            throw e;
        }
    }

    /** Opens the connection to the remote port and copies between it and local both ways. */
    private void forward(Socket local) throws IOException {
        Socket remote = new Socket(remoteHost, remotePort);
        copy(local, remote);
        copy(remote, local);
    }

    public synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                // already closed
            }
            server = null;
        }
    }

    private static void copy(final Socket from, final Socket to) {
        Thread copier = new Thread(new Runnable() {
            public void run() {
                byte[] buffer = new byte[4096];
                try {
                    InputStream in = from.getInputStream();
                    OutputStream out = to.getOutputStream();
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        out.flush();
                    }
                } catch (IOException e) {
                    // one side closed
                }
                try {
                    from.close();
                    to.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }, "Port forwarder copy");
        copier.setDaemon(true);
        copier.start();
    }
}
