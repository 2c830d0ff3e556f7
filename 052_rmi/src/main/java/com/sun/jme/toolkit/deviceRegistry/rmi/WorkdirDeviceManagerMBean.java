/*
 * Adds nothing to DeviceManager; WorkdirDeviceManager implements it under the standard MBean
 * naming pattern.
 */
package com.sun.jme.toolkit.deviceRegistry.rmi;

import com.sun.jme.toolkit.deviceRegistry.api.DeviceManager;

public interface WorkdirDeviceManagerMBean
    extends
        DeviceManager {

}
