package com.sun.jme.toolkit.device.outputredirect.rmiimpl;

import com.sun.jme.toolkit.device.outputredirect.api.OutputRedirection;

/**
 * MBean interface for the Output Redirect MBean.  This MBean holds the port
 * numbers of the sockets used to redirect the standard and error output.
 *
 */
public interface OutputRedirectionImplMBean extends OutputRedirection { }
