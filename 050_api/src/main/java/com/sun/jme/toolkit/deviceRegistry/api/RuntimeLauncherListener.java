package com.sun.jme.toolkit.deviceRegistry.api;

/** an interface for runtime termination listeners
 */
public interface RuntimeLauncherListener {
     /** handler for runtime termination
     * @param runtimeId is the id of the terminated runtime
     * @param returnValue return value returned by runtime main
     */
    public void terminated( int runtimeId, int returnValue );
}
