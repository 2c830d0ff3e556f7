package com.sun.jme.toolkit.deviceRegistry.rmi;

import com.sun.jme.toolkit.deviceRegistry.api.DeviceRegistrationManager;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceStateManager;

/**
 * MBean interface for {@link DeviceStateManagerImpl}
 */
public interface DeviceStateManagerImplMBean
    extends
        DeviceStateManager,
        DeviceRegistrationManager {

}
