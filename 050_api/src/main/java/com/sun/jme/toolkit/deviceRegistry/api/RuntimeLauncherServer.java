package com.sun.jme.toolkit.deviceRegistry.api;

/** a server interface of runtime launcher that can be accessed remotely. 
 * Call terminated(id,value) when the runtime with id terminates and returns exit
 * status value
 */
public interface RuntimeLauncherServer {
    /**
     * Called when runtime id exits; value carries its exit status.
     */
    public int terminated(int id, int value);
}
