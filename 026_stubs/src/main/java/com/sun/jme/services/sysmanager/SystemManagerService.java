package com.sun.jme.services.sysmanager;

import com.sun.jme.remoting.CommException;

/**
 * Remote system manager of the Java ME side.
 */
public interface SystemManagerService
{
    /**
     * Asks the Java ME side to exit with the given status.
     */
    void exit(int status) throws CommException;
}
