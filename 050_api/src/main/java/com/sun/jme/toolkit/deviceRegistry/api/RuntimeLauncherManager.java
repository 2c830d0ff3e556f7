package com.sun.jme.toolkit.deviceRegistry.api;

/** a server side interface to be implemented by an object that can launch 
 * runtimes . The termination listeners may be notified of termination happening on
 * different machine
 */
public interface RuntimeLauncherManager extends RuntimeLauncherServer{
    
    /**
     * Add listener for runtime termination events.
     * @param l termination listener
     */
    public void addRuntimeLauncherListener(RuntimeLauncherListener l);
    
    /**
     * Removes listener for runtime termination events.
     * @param l termination listener
     */
    public void removeRuntimeLauncherListener(RuntimeLauncherListener l);
}
