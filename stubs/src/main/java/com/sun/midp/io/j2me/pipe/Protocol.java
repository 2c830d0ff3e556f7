// Stand-in for the device runtime's pipe protocol: "pipe://:name:version" opens a server, "pipe://<suite or *>:name:version" connects to it.
package com.sun.midp.io.j2me.pipe;

import java.io.IOException;

import javax.microedition.io.Connection;

public abstract class Protocol {

    /** @param name the URL, with or without "pipe:" */
    public Connection openPrim(String name, int mode, boolean timeouts) throws IOException {
        String url = name.startsWith("pipe:") ? name.substring(5) : name;
        if (!url.startsWith("//")) {
            throw new IllegalArgumentException("Malformed pipe URL " + name);
        }
        if (url.startsWith("//:")) {
            return establishServerConnection("pipe", url, mode);
        }
        return establishClientConnection("pipe", url, null, mode);
    }

    protected abstract PipeServerConnectionImpl establishServerConnection(String protocolName, String url, int mode)
            throws IOException;

    protected abstract PipeClientConnectionImpl establishClientConnection(String protocolName, String destAddr,
            String localAddr, int mode) throws IOException;

    /** The server's key: "name:version", the last two fields of the URL (parameters after ';' dropped). */
    static String serverKey(String url) {
        int semicolon = url.indexOf(';');
        String address = semicolon < 0 ? url : url.substring(0, semicolon);
        int last = address.lastIndexOf(':');
        return address.substring(address.lastIndexOf(':', last - 1) + 1);
    }
}
