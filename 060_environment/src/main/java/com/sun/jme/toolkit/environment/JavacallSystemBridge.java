package com.sun.jme.toolkit.environment;

import com.sun.kvem.NetworkIndicatorSupport;

/**
 * This class gives ability to process a request of a group of javacalls
 * 
 */
public class JavacallSystemBridge {
    /**
     * Static and shared by all callers, so the latest setter call replaces it for everyone.
     */
    private static NetworkIndicatorSupport networkIndicatorSupport;
    
    public static void setNetworkIndicatorSupport(NetworkIndicatorSupport networkIndicatorSupport) {
        JavacallSystemBridge.networkIndicatorSupport = networkIndicatorSupport;
    }

    public static String getProperty(String key) {
        return System.getProperty(key);
    }
    
    /**
     * Uses the shared support set by setNetworkIndicatorSupport; calling this before that setter
     * has run throws NullPointerException.
     */
    public static void setNetworkIndicator(int status) {
        networkIndicatorSupport.setNetworkIndicator(status);
    }
}
