package com.sun.jme.toolkit.bridge.connmanager;

import com.sun.jme.toolkit.device.connmanager.api.ConnectionManager;

/**
 * MBean interface of {@link ConnectionManagerAdapter}.
 */
public interface ConnectionManagerAdapterMBean extends ConnectionManager {

}
