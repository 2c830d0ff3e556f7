package com.sun.jme.toolkit.remoting.server.rmiimpl;

import com.sun.jme.toolkit.remoting.shared.rmiimpl.CallbackServer;

/**
 * The MBean interface that allows access to the CallbackServer
 */
public interface CallbackServerImplMBean extends CallbackServer {
}
