package com.sun.kvem.tools.http;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Serves the files of a directory over HTTP (GET) and tells its listeners of
 * each request and response. The thread binds the server, notifies waiters on
 * this object and ends; the server runs until {@link #stopServing()}.
 */
public class HttpServer extends Thread {

    private static final Logger LOGGER = Logger.getLogger(HttpServer.class);

    private final ServerConfiguration configuration;

    /**
     * Copy-on-write, so listeners can be added or removed while a request is being handled.
     */
    private final List<RequestListener> listeners = new CopyOnWriteArrayList<RequestListener>();

    /**
     * Volatile because this thread sets it and other threads read it in getPort and stopServing.
     * It stays null until binding succeeds.
     */
    private volatile com.sun.net.httpserver.HttpServer server;

    /**
     * The device manager's server: the port of "http.server.port", the current
     * directory, named "localhost" in its URLs.
     */
    public HttpServer() {
        // The port is 0 when the property is unset, so the system picks a free port.
        this(new ServerConfiguration(Integer.getInteger("http.server.port", 0),
                new File("."), "localhost"));
    }

    public HttpServer(ServerConfiguration configuration) {
        super("HTTP Server");
        this.configuration = configuration;
    }

    @Override
    public void run() {
        try {
            server = com.sun.net.httpserver.HttpServer.create(
                    new InetSocketAddress(configuration.getPort()), 0);
            server.createContext("/", this::serve);
            server.start();
            LOGGER.info("HTTP server serves " + configuration.getDocBase()
                    + " at http://" + getHostName() + ":" + getPort());
        } catch (IOException e) {
            LOGGER.error("Cannot start HTTP server", e);
        }
        // Waiters are woken whether binding succeeded or failed.
        synchronized (this) {
            notifyAll();
        }
    }

    public int getPort() {
        // Before binding, or after it failed, this is the configured port, which may be 0.
        return (server == null) ? configuration.getPort() : server.getAddress().getPort();
    }

    public String getHostName() {
        return configuration.getHostName();
    }

    /**
     * Does nothing if the server never started. A delay of 0 doesn't wait for open exchanges.
     */
    public void stopServing() {
        if (server != null) {
            server.stop(0);
        }
    }

    public void addRequestListener(RequestListener listener) {
        listeners.add(listener);
    }

    public void removeRequestListener(RequestListener listener) {
        listeners.remove(listener);
    }

    private void serve(HttpExchange exchange) throws IOException {
        // Listeners get the request rebuilt from the exchange, each line ending in CRLF.
        StringBuilder request = new StringBuilder(exchange.getRequestMethod() + " "
                + exchange.getRequestURI() + " " + exchange.getProtocol() + "\r\n");
        appendHeaders(request, exchange.getRequestHeaders());
        for (RequestListener listener : listeners) {
            listener.notifyRequest(request.toString());
        }

        String path = exchange.getRequestURI().getPath();
        // Both paths are canonical, so ".." and links are resolved before the containment check.
        // Any request that resolves outside the doc base gets 404.
        File docBase = configuration.getDocBase().getCanonicalFile();
        File file = new File(docBase, path).getCanonicalFile();
        int status;
        byte[] body;
        Headers headers = exchange.getResponseHeaders();
        if (file.isFile() && file.toPath().startsWith(docBase.toPath())) {
            status = 200;
            body = Files.readAllBytes(file.toPath());
            headers.set("Content-Type", contentType(file.getName()));
            headers.set("Content-Location", path);
        } else {
            status = 404;
            body = ("Not found: " + path + "\n").getBytes(StandardCharsets.ISO_8859_1);
            headers.set("Content-Type", "text/plain");
        }
        // HEAD gets the same headers with length -1, which means no body is sent.
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);

        StringBuilder response = new StringBuilder(exchange.getProtocol() + " " + status
                + (status == 200 ? " OK" : " Not Found") + "\r\n");
        appendHeaders(response, headers);
        // Listeners see the body only for text types. ISO-8859-1 maps each byte to one char, so no
        // byte is lost.
        if (headers.getFirst("Content-Type").startsWith("text/")) {
            response.append("\r\n").append(new String(body, StandardCharsets.ISO_8859_1));
        }
        for (RequestListener listener : listeners) {
            listener.notifyResponse(response.toString());
        }
        OutputStream out = exchange.getResponseBody();
        // The body stream is closed for HEAD too, which ends the exchange.
        if (!head) {
            out.write(body);
        }
        out.close();
    }

    private static String contentType(String name) {
        // JAD and JAR types take precedence over the guessed type. Names with no known type are
        // served as octet-stream.
        if (name.endsWith(".jad")) {
            return "text/vnd.sun.j2me.app-descriptor";
        } else if (name.endsWith(".jar")) {
            return "application/java-archive";
        }
        String type = URLConnection.guessContentTypeFromName(name);
        return (type == null) ? "application/octet-stream" : type;
    }

    /**
     * Writes one line per value, so a header with several values repeats its name.
     */
    private static void appendHeaders(StringBuilder text, Headers headers) {
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            for (String value : header.getValue()) {
                text.append(header.getKey()).append(": ").append(value).append("\r\n");
            }
        }
    }
}
