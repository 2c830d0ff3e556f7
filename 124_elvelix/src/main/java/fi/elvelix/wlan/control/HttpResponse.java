/*
 * Holds an HTTP status code, a status message, body bytes and a header vector, starting at 200
 * "OK" with an empty body.
 */
package fi.elvelix.wlan.control;

import java.util.Vector;

public final class HttpResponse {
    int statusCode;
    String statusMessage;
    byte[] body;
    /** Headers of the response. */
    Vector headers;

    public HttpResponse() {
        headers = new Vector(0, 1);
        statusCode = 200;
        statusMessage = "OK";
        body = new byte[0];
    }
}
