package com.sun.kvem.tools.http;

import java.io.File;

/**
 * Where an {@link HttpServer} listens (port 0: any free port) and which directory it serves.
 */
public class ServerConfiguration {

    final int port;
    final File docBase;
    final String hostName;

    public ServerConfiguration(int port, File docBase, String hostName) {
        this.port = port;
        this.docBase = docBase;
        this.hostName = hostName;
    }
}
