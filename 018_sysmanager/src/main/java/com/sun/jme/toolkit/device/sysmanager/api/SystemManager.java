package com.sun.jme.toolkit.device.sysmanager.api;

/**
 * Ends the process of a device (an emulator) from outside.
 */
public interface SystemManager {

    void exit(int returnCode);
}
