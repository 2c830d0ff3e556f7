package com.sun.j2mews.xml.rpc;

/**
 * Shared limits for the RPC client.
 */
public class Constants {
    /**
     * Maximum redirect attempts
     */
    public static final int MAX_REDIRECT_ATTEMPTS = 10;
}
