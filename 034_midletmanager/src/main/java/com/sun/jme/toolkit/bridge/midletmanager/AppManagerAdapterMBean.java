/*
 * Standard MBean interface for AppManagerAdapter, adding nothing beyond AppManager's operations.
 */
package com.sun.jme.toolkit.bridge.midletmanager;

import com.sun.jme.toolkit.device.appmanager.api.AppManager;

public interface AppManagerAdapterMBean extends AppManager {
}
