/*
 * Holds a default 500 response and a worker whose run logs its start, sleeps 50 ms and returns.
 * reset only takes and releases the lock.
 */
package fi.elvelix.wlan;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.apache.commons.logging.Log;

public final class WlanHttpServer implements Resettable, Runnable {
	private Log log;
	private Object lock = new Object();
	private volatile boolean running = false;
	
	private ByteArrayOutputStream buffer;
	
	private java.util.Vector pending = new Vector(0, 1);
	private java.util.Vector queue = new Vector(0, 1);
	private HttpResponse response;
	
	private WlanModuleManager transport;
	private int counter = 0;
	private Object sendLock = new Object();
	
	WlanHttpServer(Handle handle, Log logger) {
		transport = (WlanModuleManager) handle;
		buffer = new ByteArrayOutputStream();
		log = logger;
		
		// default response: 500
		response = new HttpResponse();
		response.status = 500;
		response.reason = "Internal Server Error";
		// getBytes() encodes with the platform default charset.
		response.body = "<h1><br>500 Internal Server Error<br></h1>".getBytes();
	}
	
	public final void reset() {
		synchronized (lock) {
		}
	}
	
	public final void run() {
		log.info("Wlan HTTP Server Thread started!");
		try {
			Thread.sleep(50);
		} catch (InterruptedException se) {
			se.printStackTrace();
			// Only an interrupted sleep clears running; otherwise run ends with running unchanged.
			running = false;
		}
	}
}
