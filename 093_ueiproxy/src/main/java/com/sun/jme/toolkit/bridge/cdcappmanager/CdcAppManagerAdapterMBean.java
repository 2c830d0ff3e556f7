package com.sun.jme.toolkit.bridge.cdcappmanager;

import com.sun.jme.toolkit.device.cdcappmanager.api.CdcAppManager;

/**
 * The name is the adapter's class name plus "MBean", which makes the adapter a standard MBean that
 * can be exported over JMX.
 */
public interface CdcAppManagerAdapterMBean extends CdcAppManager {
}
