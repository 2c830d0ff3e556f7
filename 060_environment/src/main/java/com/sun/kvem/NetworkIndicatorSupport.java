package com.sun.kvem;

/**
 * Shows the device's network activity, as the runtime reports it through JavacallSystemBridge.
 */
public interface NetworkIndicatorSupport {

    /**
     * Receives each network status change the runtime reports through JavacallSystemBridge.
     */
    void setNetworkIndicator(int status);
}
