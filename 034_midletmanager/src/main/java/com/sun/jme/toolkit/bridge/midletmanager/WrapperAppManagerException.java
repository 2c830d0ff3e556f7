/*
 * Carries an AppManagerServiceException's message into the toolkit's AppManagerException type; the
 * cause itself is not kept.
 */
package com.sun.jme.toolkit.bridge.midletmanager;

import com.sun.jme.services.appmanager.AppManagerServiceException;
import com.sun.jme.toolkit.device.appmanager.AppManagerException;

public class WrapperAppManagerException extends AppManagerException {

    public WrapperAppManagerException(AppManagerServiceException e) {
        super(e.getMessage());
    }
}
