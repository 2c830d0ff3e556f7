package com.sun.jme.toolkit.jsr120.impl.rmi;

import com.sun.jme.toolkit.jsr120.api.SmsRouter;

/**
 * A JMX manageable service that is implementing the {@link SmsRouter} interface
 */
public interface SmsRouterServiceMBean extends SmsRouter {
}
