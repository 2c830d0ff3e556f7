/*
 * Holds one stopper and forwards stop() to its stopClients, which blocks until clients stop or the
 * timeout passes.
 */
package com.sun.jme.toolkit.util.asyncstopper;

/**
 * Stops the given asynchronous stopper
 */
public final class AsyncStopperRunner {

    private AsyncStopper asyncStopper;

    public void setAsyncStopper(AsyncStopper asyncStopper) {
        this.asyncStopper = asyncStopper;
    }

    public void stop() {
        // Requires setAsyncStopper to have been called first, since the field starts out null.
        asyncStopper.stopClients();
    }

}
