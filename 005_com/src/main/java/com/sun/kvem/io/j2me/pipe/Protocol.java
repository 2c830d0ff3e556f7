package com.sun.kvem.io.j2me.pipe;

import com.sun.midp.security.ImplicitlyTrustedClass;
import com.sun.midp.security.SecurityInitializer;
import com.sun.midp.security.SecurityToken;

import java.io.IOException;

/**
 * Pipe protocol handler implementation
 * Implements all "static" things like establishing connections.
 */
public class Protocol extends com.sun.midp.io.j2me.pipe.Protocol {

    /**
     * Shared by all instances of this handler; null until getPipeToken first runs.
     */
    private static SecurityToken token;

    /**
     * Creates a server side connection to the port designated by the URL.
     *
     * @param protocolName name of the protocol
     * @param url URL to connect to
     * @param mode connection mode
     * @return Connection object if succeeded, exception thrown otherwise
     *
     * @exception IOException if an I/O error occurs
     */
    protected com.sun.midp.io.j2me.pipe.PipeServerConnectionImpl establishServerConnection(
                String protocolName, String url,
               int               mode)
               throws IOException {
        PipeServerConnectionImpl conn = 
                    new PipeServerConnectionImpl(protocolName, url,
                    false, getPipeToken());
        
        // If establish throws, the IOException propagates and no connection is returned.
        conn.establish(mode);
        return conn;
    }

    /**
     * Creates a pipe client side connection
     *
     * @param protocolName the name of the protocol
     * @param destAddr destination name
     * @param localAddr local name
     * @param mode connection mode
     * @return Connection object if succeeded, exception thrown otherwise
     *
     * @exception IOException if an I/O error occurs
     */
    protected com.sun.midp.io.j2me.pipe.PipeClientConnectionImpl establishClientConnection(
                String protocolName, String destAddr,
               String localAddr, int mode)
               throws IOException {
        PipeClientConnectionImpl conn = 
                    new PipeClientConnectionImpl(protocolName, destAddr,
                    localAddr, false, getPipeToken());
        
        // If establish throws, the IOException propagates and no connection is returned.
        conn.establish(mode);
        return conn;
    }

    /**
     * Requests the token on first use and reuses it for every later connection, so
     * SecurityInitializer is asked only once while the field stays set.
     */
    private static SecurityToken getPipeToken() {
        if (token == null) {
            // The token is requested with an instance of the nested class, which implements
            // ImplicitlyTrustedClass.
            token = SecurityInitializer.requestToken(new SecurityTrusted());
        }
        return token;
    }

   /**
     * Nested class purely for using with request token
     * for secure resources protection
     */
    private static class SecurityTrusted
        implements ImplicitlyTrustedClass {
    }
}
