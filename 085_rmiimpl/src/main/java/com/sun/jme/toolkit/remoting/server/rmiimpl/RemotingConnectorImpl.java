/*
 * Starts and stops a JMX connector server over RMI that exposes the MBean server of an
 * ObjectServerImpl. The setters supply the registry address, an optional name and optional socket
 * factories, and must all be called before start. Start builds the service URL, puts any factories
 * in the connector environment, then creates and starts the connector. Stop assumes start has run
 * and drops the connector reference.
 */
package com.sun.jme.toolkit.remoting.server.rmiimpl;

import com.sun.jme.toolkit.util.net.SocketAddressProvider;

import java.net.InetSocketAddress;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.log4j.Logger;

/**
 * Connector Implementation to make it possible to access remote objects via JMX
 */
public class RemotingConnectorImpl {
    private String name; // if name is null then objectServerImpl.getName() will be used
    private SocketAddressProvider rmiRegistryAddress;
    private RMIServerSocketFactory serverSocketFactory;
    private RMIClientSocketFactory clientSocketFactory;
    private transient JMXConnectorServer connectorServer;
    private transient ObjectServerImpl objectServerImpl;

    private static final Logger LOGGER = Logger.getLogger(RemotingConnectorImpl.class);

    public void setRmiRegistryAddress(SocketAddressProvider rmiRegistryAddress) {
        this.rmiRegistryAddress = rmiRegistryAddress;
    }

    public void setObjectServerImpl(ObjectServerImpl objectServerImpl) {
        this.objectServerImpl = objectServerImpl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServerSocketFactory(RMIServerSocketFactory serverSocketFactory) {
        this.serverSocketFactory = serverSocketFactory;
    }

    public void setClientSocketFactory(RMIClientSocketFactory clientSocketFactory) {
        this.clientSocketFactory = clientSocketFactory;
    }

    public void start() throws Exception {
        JMXServiceURL url = new JMXServiceURL(jmxServiceUrl());

        // connector environment carrying the optional socket factories
        Map map = new HashMap();
        // Each factory is added only when set, so an unset one leaves the connector's default
        // socket handling in place.
        if (clientSocketFactory != null) {
            map.put("jmx.remote.rmi.client.socket.factory", clientSocketFactory);
        }
        if (serverSocketFactory != null) {
            map.put("jmx.remote.rmi.server.socket.factory", serverSocketFactory);
        }
        LOGGER.info("Starting JMX connector on " + url);
        // The connector serves the object server's own MBean server, so objectServerImpl must be
        // set before start.
        connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, map, objectServerImpl.mBeanServer);
        connectorServer.start();
    }

    public void stop() throws Exception {
        connectorServer.stop();
        connectorServer = null;
    }

    private String jmxServiceUrl() {
        InetSocketAddress socketAddress = rmiRegistryAddress.getSocketAddress();
        // The numeric host address is used rather than the host name.
        return "service:jmx:rmi:///jndi/rmi://" + socketAddress.getAddress().getHostAddress() + ":" +
                socketAddress.getPort() + "/" + (name != null ? name : objectServerImpl.getName());

    }
}
