/*
 * Rebuilds a service-side install failure as the toolkit's InstallException, copying its message,
 * reason, extra data and suite id; the original exception is not chained as the cause.
 */
package com.sun.jme.toolkit.bridge.midletmanager;

import com.sun.jme.services.appmanager.InstallServiceException;
import com.sun.jme.toolkit.device.appmanager.InstallException;

public class WrapperInstallException extends InstallException {

    public WrapperInstallException(InstallServiceException e) {
        super(e.getMessage(), e.getReason(), e.getExtraData(),
                e.getSuiteId());
    }

}
