package com.sun.jme.toolkit.remoting.bridge;

/**
 * Notified when a {@link JavameRemotingService} has stopped.
 */
public interface JavameRemotingServiceListener  {
    
    /**
     * Called at most once per started service, from the thread that closed the socket.
     */
    public void serviceStopped(JavameRemotingService service);
    
}
