/*
 * Publishes one local file over HTTP. startServer serves the file's parent directory with an
 * HttpServer and returns a URL naming the file, and stopServer shuts that server down.
 */
package com.sun.jme.toolkit.ueiproxy;

import com.sun.kvem.tools.http.HttpServer;
import com.sun.kvem.tools.http.ServerConfiguration;

import java.io.File;
import java.net.InetAddress;

import org.apache.log4j.Logger;

public class ServerRunner {

    private static final Logger LOGGER = Logger.getLogger(ServerRunner.class);

    private HttpServer server;

    public ServerRunner() {
        LOGGER.trace("ServerRunner() -->");
        LOGGER.trace("<-- ServerRunner()");
    }

    public String startServer(String url, InetAddress hostAddress) {
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("startServer(url = " + url
                    + ", hostAddress = " + String.valueOf(hostAddress) + ") -->");
        }
        if (url.startsWith("file://")) {
            url = url.substring("file://".length());
        }
        File selectedFile = new File(url);
        String selectedFileName = selectedFile.getName();
        String docBase = selectedFile.getAbsoluteFile().getParent();
        ServerConfiguration serverConfig =
                new ServerConfiguration(0, new File(docBase), "localhost");

        server = new HttpServer(serverConfig);
        server.start();

        // Waits on the server's monitor for at most 2000 ms; it returns sooner only if that
        // monitor is notified, and an interrupt ends the wait and is otherwise ignored.
        synchronized(server) {
            try {
                server.wait(2000);
            } catch (InterruptedException ex) {
                // ignore
            }
        }
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("<-- startServer() = " + "http://"
                    + (hostAddress != null ? hostAddress.getHostAddress() : server.getHostName())
                    + ":" + server.getPort() + "/" + selectedFileName);
        }
        // An explicit hostAddress replaces the server's host name in the URL, and the port is read
        // from the started server rather than taken from the 0 in the configuration.
        return "http://" + (hostAddress != null ? hostAddress.getHostAddress() :

            server.getHostName())
            + ":" + server.getPort() + "/" + selectedFileName;
    }

    /**
     * Does nothing when no server has been started.
     */
    public void stopServer() {
        LOGGER.trace("stopServer() -->");
        if (server != null) {
            server.stopServing();
        }
        LOGGER.trace("<-- stopServer()");
    }
}
