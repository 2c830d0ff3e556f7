/*
 * Tracks whether the device is attached to an access point and tears that state down on request,
 * on a disassociation URC from the module, or on events 59 and 60. Every teardown path runs under
 * one static lock, calls disconnectAccessPoint, waits on the client class monitor and on the HTTP
 * server's awaitCompletion, and clears the connected flag. disconnect and the URC path each
 * dispatch an event (56 or 57) only when a connection existed. The constructor registers the
 * instance with the module link for URCs and with the event dispatcher.
 */
package fi.elvelix.wlan.control;

import org.apache.commons.logging.Log;
import fi.elvelix.a1.system.event.IEvent;
import fi.elvelix.a1.system.event.IEventDispatcher;
import fi.elvelix.a1.system.event.IEventListener;
import fi.elvelix.a1.system.event.SimpleEvent;
import fi.elvelix.a11.system.wlan.IWlanUrcListener;
import fi.elvelix.a11.system.wlan.client.WlanAccessPoint;
import fi.elvelix.a11.system.wlan.client.WlanAccessPointConnection;

import java.io.IOException;
import java.util.Vector;

public final class WlanClientModeManager implements IEventListener, WlanStatusSource, IWlanUrcListener {

    /**
     * Static, so one lock guards the connected flag of every instance.
     */
    private static final Object SYNC_LOCK = new Object();
    private WlanModuleLink moduleLink;
    private IEventDispatcher eventSink;
    private Log logger;
    private volatile WlanAccessPoint limitedApState;
    /**
     * Volatile and package-visible; isConnected and every write shown here hold SYNC_LOCK.
     */
    volatile boolean connected = false;
    private ServerControl httpServer;

    WlanClientModeManager(WlanContext link, IEventDispatcher queue, Log logger) {
        moduleLink = (WlanModuleLink) link;
        moduleLink.addListener(this);
        eventSink = queue;
        eventSink.addEventListener("WlanClientModeManager", this);
        this.logger = logger;
    }

    /* Resolves a class by its name. */
    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class surfaces as NoClassDefFoundError, an Error that the catch
            // (Exception) blocks around the teardown steps do not catch.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Returns the status of the client connection.
     * 
     * @return the client connection status, currently always null.
     */
    public WlanAccessPointConnection getStatus() {
        return null;
    }

    /**
     * Disconnect the WLAN connection. Dispatches a WLAN event (type 56) if a
     * connection existed earlier.
     */
    public void disconnect() {
        // Steps in order: wait on the HTTP server, dispatch event 56 if connected, disconnect the
        // access point, sync on the client class, then clear the state. Exceptions from the server
        // wait and from the access point step are printed, so the later steps still run.
        synchronized (SYNC_LOCK) {
            Exception error = null;
            logger.debug("WlanClientModeManager disconnect");
            try {
                logger.debug("WlanClientModeManager stopping http server");
                if (httpServer != null) {
                    httpServer.awaitCompletion();
                }
                logger.debug("WlanClientModeManager stopping http server done");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (connected) {
                eventSink.dispatchEvent(new SimpleEvent(56));
            }
            try {
                disconnectAccessPoint();
            } catch (Exception ex) {
                ex.printStackTrace();
                // Kept only to choose between the success and the error log line, after the state
                // has been cleared.
                error = ex;
            }
            syncClientClass();
            limitedApState = null;
            connected = false;
            if (error == null) {
                logger.debug("WlanClientModeManager disconnect done");
            } else {
                logger.error("[WLAN] WlanClientModeManager Disconnecting failed: "
                        + error);
            }
        }
    }

    /**
     * Fetches the stations from the module link.
     */
    public Vector scan() throws IOException {
        // An IOException from the link passes straight through to the caller.
        return moduleLink.listStations();
    }

    private static Class clientClass;

    /**
     * Helper to sync blocks for client class.
     */
    private void syncClientClass() {
        // Loads the class on the first call and caches it in the static field; entering and
        // leaving its monitor blocks until no other thread holds that class's lock.
        Class c = clientClass;
        if (clientClass == null) {
            clientClass = c = loadClass("fi.elvelix.a11.a.f.n");
        }
        synchronized (c) {
            // empty synch block
        }
    }

    private void disconnectAccessPoint() throws IOException {
        logger.debug("WlanClientModeManager disconnectAccessPointConnection");
    }

    /**
     * Handle special URC messages.
     * 
     * @param urcMsg
     *            message received as an URC from AT command interface.
     */
    public boolean handleWlanUrc(String urcMsg) {
        // Either substring marks a lost access point. The method returns true for such messages
        // even when not connected, and false for null or any other text.
        if (urcMsg != null
                && (urcMsg.indexOf("Disassociation Event") >= 0 || urcMsg
                        .indexOf("DISASSOCIATED") >= 0)) {
            logger.warn("[WLAN] URC: WLAN access point lost!");
            // Dispatch event to initiate wlan state change
            try {
                synchronized (SYNC_LOCK) {
                    if (connected) {
                        // The flag is cleared before the teardown steps, so a repeated
                        // disassociation URC finds it false and does nothing.
                        connected = false;
                        try {
                            disconnectAccessPoint();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        syncClientClass();
                        if (httpServer != null) {
                            httpServer.awaitCompletion();
                        }
                        // Event 57 is dispatched last, after the access point, client class and
                        // HTTP server steps.
                        eventSink
                                .dispatchEvent(new SimpleEvent(57));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Is device currently connected to an access point.
     * 
     * @return true if connected to an access point.
     */
    public boolean isConnected() {
        synchronized (SYNC_LOCK) {
            return connected;
        }
    }

    public void handleEvent(IEvent event) {
        switch (event.getEventType()) {
        // 59: WLAN module off
        case 59:
        // Events 59 and 60 share one path: the same teardown as a disassociation URC, but with no
        // event dispatched.
        case 60:
            synchronized (SYNC_LOCK) {
                if (connected) {
                    connected = false;
                    try {
                        disconnectAccessPoint();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    syncClientClass();
                    if (httpServer != null) {
                        httpServer.awaitCompletion();
                    }
                }
            }
            break;
        }
    }

    /**
     * May be null; every use is preceded by a null check.
     */
    void setHttpServer(ServerControl httpServer) {
        this.httpServer = httpServer;
    }
}
