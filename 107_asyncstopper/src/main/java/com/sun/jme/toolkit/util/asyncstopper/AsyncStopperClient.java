package com.sun.jme.toolkit.util.asyncstopper;

/**
 * This interface should be implemented by all asynchronous
 * processes which could be asked to stop by AsyncStopper.
 */
public interface AsyncStopperClient {

    /**
     * Called by AsyncStopper. Process that implements this method
     * should try to stop but it should not block the caller.
     */
    public void startStopping();

    /**
     * Called when process was asked to stop but it did not stopped
     * in specified time.
     */
    public void stopTimeout();

}
