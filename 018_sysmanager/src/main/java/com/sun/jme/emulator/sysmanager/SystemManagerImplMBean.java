/*
 * JMX management interface, named by the MBean convention; it adds nothing to SystemManager.
 */
package com.sun.jme.emulator.sysmanager;

import com.sun.jme.toolkit.device.sysmanager.api.SystemManager;

public interface SystemManagerImplMBean extends SystemManager {
}
