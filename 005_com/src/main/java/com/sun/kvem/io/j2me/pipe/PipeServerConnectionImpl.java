package com.sun.kvem.io.j2me.pipe;

import com.sun.midp.security.SecurityToken;

/**
 * Pipe server connection of the toolkit's pipe protocol.
 */
class PipeServerConnectionImpl extends com.sun.midp.io.j2me.pipe.PipeServerConnectionImpl {

    PipeServerConnectionImpl(String protocolName, String url, boolean timeouts, SecurityToken token) {
        // All arguments are passed unchanged to the MIDP pipe server connection.
        super(protocolName, url, timeouts, token);
    }
}
