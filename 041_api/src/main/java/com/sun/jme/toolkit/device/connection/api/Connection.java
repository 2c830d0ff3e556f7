/*
 * Defines a connection contract whose one method returns an InetAddress.
 */
package com.sun.jme.toolkit.device.connection.api;

import java.net.InetAddress;

public interface Connection {

    public InetAddress getDeviceHostAddress();
}
