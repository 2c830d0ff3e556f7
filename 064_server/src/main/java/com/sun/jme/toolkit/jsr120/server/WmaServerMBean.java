/*
 * Standard MBean interface for WmaServer, adding nothing to WmaServerInterface.
 */
package com.sun.jme.toolkit.jsr120.server;

import com.sun.jme.toolkit.jsr120.shared.WmaServerInterface;

public interface WmaServerMBean extends WmaServerInterface {
}
