package com.sun.jme.toolkit.device.debugging.rmiimpl;

import com.sun.jme.toolkit.device.debugging.api.Debugging;

/**
 * This is the implementation MBean interface for the
 * <code>Debugging</code> interface.
 */

public interface DebuggingImplMBean extends Debugging {
}
