package com.sun.jme.toolkit.ueiproxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Copies one output stream of a device, served on a port of this machine, to a local stream
 * while it is connected.
 */
public class DeviceOutput {

    private final int port;
    private final PrintStream out;
    private Socket socket;

    public DeviceOutput(int port, PrintStream out) {
        this.port = port;
        this.out = out;
    }

    public synchronized void connect() throws IOException {
        // The device's output is served on this machine, so only the loopback address is tried.
        final Socket connected = new Socket(InetAddress.getLoopbackAddress(), port);
        // The copier holds its own reference; disconnect() closes the socket, the read throws, and
        // the copier ends.
        socket = connected;
        Thread copier = new Thread(new Runnable() {
            public void run() {
                byte[] buffer = new byte[1024];
                try {
                    InputStream in = connected.getInputStream();
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        // Bytes are passed on as read, with no decoding, and flushed so output
                        // shows as it arrives.
                        out.write(buffer, 0, n);
                        out.flush();
                    }
                } catch (IOException e) {
                    // disconnected
                }
            }
        }, "Device output " + port);
        copier.setDaemon(true);
        copier.start();
    }

    public synchronized void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            socket = null;
        }
    }
}
