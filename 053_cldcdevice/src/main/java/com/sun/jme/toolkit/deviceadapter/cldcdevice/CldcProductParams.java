package com.sun.jme.toolkit.deviceadapter.cldcdevice;

import com.sun.jme.toolkit.deviceadapter.genericdevice.ProductParams;

import java.io.File;

/**
 *  The class which contains parameters needed to replace
 *  a virtual device client by a real device client.
 *  It extends @see com.sun.jme.toolkit.deviceadapter.genericdevice.ProductParams and
 *  adds some parameters needed by a CLDC device.
 */
public class CldcProductParams extends ProductParams {
    private File runtimeClasses;

    /**
     * Sets the runtime classes installation directory.
     * @param classes the runtime classes installation directory
     */
    public void setRuntimeClasses(File classes) {
        // The connection uses this directory's absolute path as the KVM classpath, so it must be
        // set before a connection is created.
        runtimeClasses = classes;
    }

    /**
     * Gets the runtime classes installation directory.
     * @return the runtime classes installation directory
     */
    public File getRuntimeClasses(){
        return runtimeClasses;
    }
}
