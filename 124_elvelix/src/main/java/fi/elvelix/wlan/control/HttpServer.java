/*
 * Builds a fixed 500 Internal Server Error response when constructed, and offers awaitCompletion
 * and a thread body. awaitCompletion enters and leaves the lock, so it returns only once no other
 * thread holds that lock.
 */
package fi.elvelix.wlan.control;

import org.apache.commons.logging.Log;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public final class HttpServer implements ServerControl, Runnable {

    private Log log;
    private Object sendLock = new Object();
    private WlanModuleLink link;
    @SuppressWarnings("unused")
    private ByteArrayOutputStream responseBuffer;
    private HttpResponse response;
    private Vector pending = new Vector(0, 1);
    private int counter = 0;
    private Object lock = new Object();
    @SuppressWarnings("unused")
    private Vector queue = new Vector(0, 1);
    @SuppressWarnings("unused")
    private volatile boolean running = false;


    HttpServer(WlanContext link, Log log) {
        // The context is cast to WlanModuleLink, so any other WlanContext implementation fails
        // here with a ClassCastException.
        this.link = (WlanModuleLink) link;
        responseBuffer = new ByteArrayOutputStream();
        this.log = log;
        response = new HttpResponse();
        response.statusCode = 500;
        response.statusMessage = "Internal Server Error";
        response.body = "<h1><br>500 Internal Server Error<br></h1>"
                .getBytes();
    }


    public void awaitCompletion() {
        synchronized (lock) {
        }
    }


    public void run() {
        log.debug("Wlan HTTP Server Thread started!");

        try {
            // On interruption the stack trace is printed and running is cleared.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
            running = false;
        }
    }
}
