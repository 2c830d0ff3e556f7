package com.sun.jme.toolkit.devicedetection.manager;

import com.sun.jme.toolkit.devicedetection.api.DeviceAddressManager;

/**
 * MBean interface for {@link DeviceAddressManagerImpl}
 */
public interface DeviceAddressManagerImplMBean extends DeviceAddressManager {
}
