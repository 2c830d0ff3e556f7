/*
 * Registers with the module link and the event dispatcher, and answers release and events 59 and
 * 60 by calling tearDown. tearDown only enters and leaves the static lock, so each caller waits
 * until no other thread holds it. URC messages are never consumed here.
 */
package fi.elvelix.wlan.control;

import org.apache.commons.logging.Log;
import fi.elvelix.a1.system.event.IEvent;
import fi.elvelix.a1.system.event.IEventDispatcher;
import fi.elvelix.a1.system.event.IEventListener;
import fi.elvelix.a11.system.wlan.IWlanUrcListener;

import java.io.IOException;

public final class WlanLimitedApManager implements IEventListener,
        WlanResponseListener, IWlanUrcListener {

    private static final Object SYNC_LOCK = new Object();
    @SuppressWarnings("unused")
    private WlanModuleLink link;
    private ServerControl serverControl;
    @SuppressWarnings("unused")
    private IEventDispatcher eventSink;
    private Log logger;
    private boolean limitedActive = false;
    private volatile boolean released = false;

    
    WlanLimitedApManager(WlanContext link, IEventDispatcher queue, Log logger) {
        this.link = (WlanModuleLink) link;
        this.link.addListener(this);
        eventSink = queue;
        eventSink.addEventListener("WlanLimitedAccessPointManager",this);
        this.logger = logger;
    }



    /**
     * Stop limited access point service and clean it's resources.
     */
    public void release() {
        try {
            logger.debug("WlanLimitedAccessPointManager release");
            // Any exception from tearDown is logged as a warning and not rethrown.
            tearDown();
        } catch (Exception ex) {
            logger.warn("WlanLimitedAccessPointManager release, tearing down limited AP failed!");
        }
    }

    private void tearDown() throws IOException {
        synchronized (SYNC_LOCK) {
        }
    }

    /**
     * Handle special URC messages.
     * 
     * @param urcMsg
     *            message received as an URC from AT command interface.
     */
    public boolean handleWlanUrc(String urcMsg) {
        // Always false, unlike the client mode manager, which returns true for the messages it
        // acts on.
        return false;
    }



    void setServerControl(ServerControl serverControl) {
        this.serverControl = serverControl;
    }

    public void handleEvent(IEvent event) {
        switch (event.getEventType()) {
        // 59: WLAN module off
        case 59:
        case 60:
            // An IOException here is printed as a stack trace rather than logged, unlike in
            // release.
            try {
                tearDown();
            } catch (IOException e) {
                e.printStackTrace();
            }
            break;
        }
    }
}
