package com.sun.kvem.tools.http;

import java.io.File;

/**
 * The port (0 for a free one), the directory served and the host name for the
 * URLs of an {@link HttpServer}.
 */
public class ServerConfiguration {

    private final int port;

    private final File docBase;

    private final String hostName;

    /**
     * Nothing is checked here. The server canonicalizes docBase on each request and binds the port
     * when it runs.
     */
    public ServerConfiguration(int port, File docBase, String hostName) {
        this.port = port;
        this.docBase = docBase;
        this.hostName = hostName;
    }

    public int getPort() {
        return port;
    }

    public File getDocBase() {
        return docBase;
    }

    public String getHostName() {
        return hostName;
    }
}
