package com.sun.kvem.io.j2me.pipe;

import com.sun.midp.security.SecurityToken;

/**
 * Pipe client connection of the toolkit's pipe protocol.
 */
class PipeClientConnectionImpl extends com.sun.midp.io.j2me.pipe.PipeClientConnectionImpl {

    PipeClientConnectionImpl(String protocolName, String destAddr, String localAddr, boolean timeouts,
            SecurityToken token) {
        // All arguments are passed unchanged to the MIDP pipe client connection.
        super(protocolName, destAddr, localAddr, timeouts, token);
    }
}
