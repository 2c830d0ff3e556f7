package com.sun.jme.toolkit.socket.jdwpforwarder;

import com.sun.jme.toolkit.socket.portforwarder.PortForwarder;

import java.net.InetAddress;

/**
 * Forwards a debugger's JDWP connections from a local port to the JDWP port of a device.
 */
public class JdwpPortForwarder extends PortForwarder {

    /**
     * The debugger connects to localPort on the loopback address only; jdwpPort is the port on
     * deviceHost.
     */
    public JdwpPortForwarder(int localPort, InetAddress deviceHost, int jdwpPort) {
        super(localPort, deviceHost, jdwpPort);
    }
}
