package com.sun.kvem.tools.http;

/**
 * Told of the text (request or status line and headers) of each HTTP request
 * and response of an {@link HttpServer}.
 */
public interface RequestListener {

    /**
     * Called before the file is looked up, with the request line and headers separated by CRLF.
     */
    public void notifyRequest(String request);

    /**
     * Called before the body is sent; for text types the text includes the body.
     */
    public void notifyResponse(String response);
}
