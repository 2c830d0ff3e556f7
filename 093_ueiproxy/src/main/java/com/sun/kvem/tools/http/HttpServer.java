package com.sun.kvem.tools.http;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Serves the files of one directory over HTTP, so that a device can download a suite. It runs on
 * its own thread once started and notifies waiters on itself when it is ready.
 */
public class HttpServer extends Thread {

    private final ServerConfiguration configuration;
    private com.sun.net.httpserver.HttpServer server;

    public HttpServer(ServerConfiguration configuration) {
        super("HTTP server " + configuration.docBase);
        setDaemon(true);
        this.configuration = configuration;
    }

    public void run() {
        try {
            server = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress(configuration.port), 0);
            server.createContext("/", this::serve);
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot serve " + configuration.docBase, e);
        } finally {
            synchronized (this) {
                notifyAll();
            }
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(configuration.docBase, exchange.getRequestURI().getPath());
        if (!file.isFile() || !file.getCanonicalPath().startsWith(configuration.docBase.getCanonicalPath())) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".jad")
                ? "text/vnd.sun.j2me.app-descriptor" : "application/java-archive");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    public int getPort() {
        return server == null ? configuration.port : server.getAddress().getPort();
    }

    public String getHostName() {
        return configuration.hostName;
    }

    public void stopServing() {
        if (server != null) {
            server.stop(0);
        }
    }
}
