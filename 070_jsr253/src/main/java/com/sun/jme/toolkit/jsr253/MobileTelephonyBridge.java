package com.sun.jme.toolkit.jsr253;

import com.sun.jme.emulator.events.spi.EventDataProvider;
import com.sun.jme.emulator.events.spi.EventManagerSpi;
import com.sun.jme.emulator.ui.frame.StatusBar;
import com.sun.jme.toolkit.jsr253.shared.MtaClientCallback;
import com.sun.jme.toolkit.jsr253.shared.MtaClientCallbackRegistration;
import com.sun.jme.toolkit.jsr253.shared.MtaServerInterface;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.kvem.environment.KvemHome;
import com.sun.kvem.midp.io.j2se.wma.client.WMAClientBridge;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The MobileTelephonyBridge class forwards calls to the MTA server, handles
 * its callbacks and provides event data to implement the JSR253 mobile
 * telephony api.
 */
public class MobileTelephonyBridge implements EventDataProvider, MtaClientCallback {

    private final static Logger LOGGER = Logger.getLogger(MobileTelephonyBridge.class);
    /** event type of an incoming call */
    private static final int INCOMING_CALL = 0;
    /** event type of a call accepted by the remote side */
    private static final int REMOTE_ACCEPT = 1;
    /** event type of a call terminated by the remote side */
    private static final int REMOTE_TERMINATE = 2;
    /** event type of a busy remote side */
    private static final int REMOTE_BUSY = 3;
    /** directory of the status bar icons */
    private static final String ICONS_DIR = KvemHome.HOME +
        File.separator + "toolkit-lib" + File.separator +
        "modules" + File.separator + "emulator-cldc" + 
            File.separator + "conf" + File.separator + "images" + File.separator;
    private static final String INCOMING_CALL_ICON_URL = ICONS_DIR+"incoming_call.gif";
    private static final String ACCEPTED_CALL_ICON_URL = ICONS_DIR+"accepted_call.gif";
    /** prefix of the status bar icon keys */
    private static final String MTA_STATE = "MTA.INCOMING_CALL_STATE";
    private StatusBar statusBar;
    /** prefix of the event data keys */
    private static final String MTA_EVENT = "MTAEvent";
    private Map<String, String> eventArgs = new HashMap<String, String>();
    private int nextEventDataId = 0;
    private EventManagerSpi eventBridge;
    /** name of the object for the MTA server */
    private static final String MTASERVER_ID = "MtaServer";
    /** static reference using singleton pattern */
    private static MobileTelephonyBridge INSTANCE;
    /** device manager connection */
    private ObjectServerConnection deviceManagerConnection;
    /** current phone number */
    private String phoneNumber;
    /** MTA server object running in device manager process */
    private static MtaServerInterface server;
    /** wma client bridge to get phone number */
    private WMAClientBridge wmaClientBridge;

    /**
     * Constructor based on singleton within same VM.
     */
    public MobileTelephonyBridge() {
        // Every construction overwrites the shared instance, so the static forwarders below always
        // use the most recently created bridge. They throw NullPointerException if no bridge has
        // been built yet.
        INSTANCE = this;
    }

    /**
     * Injected: Sets deviceManagerConnection.
     * @param deviceManagerConnection the device manager connection
     */
    public void setDeviceManagerConnection(ObjectServerConnection deviceManagerConnection) {
        this.deviceManagerConnection = deviceManagerConnection;
    }

    /**
     * Start: Lookups the MTA server on the device managers side.
     * @throws java.lang.Exception on start failure
     */
    public void start() throws Exception {
        // lookup MtaServerInterface in device manager
        server = deviceManagerConnection.findObject(
                MtaServerInterface.class,
                MTASERVER_ID);

        // get phone number
        phoneNumber = wmaClientBridge.getPhoneNumber();

        // This must come after phoneNumber is read, because the registration is keyed by that
        // number. A failed registration is only logged, and start still returns normally.
        registerClientCallback();
    }

    /**
     * Stop: Unregister callbacks
     * @throws java.lang.Exception on stop failure
     */
    public void stop() throws Exception {
        // The server is cleared before the callback is unregistered. After this point, the static
        // forwarders throw NullPointerException when they reach getMtaServer().connect and the
        // related calls.
        server = null;

        unregisterClientCallback();
    }

    /**
     * Forwarder to device manager side to connect a outgoing call
     * to the <code>destination</code>.
     *
     * @param destination the destination to dial
     * @return result of the MTA server
     */
    public static int connect(String destination) {
        LOGGER.debug("connect to "+destination);
        // The icon key combines the state prefix with the remote number, such as
        // "MTA.INCOMING_CALL_STATE#555". That gives each remote party its own status bar slot. The
        // icon is added before the server call, so it stays even if the server refuses the
        // connection.
        INSTANCE.getStatusBar().addIcon(MTA_STATE+"#"+destination, INCOMING_CALL_ICON_URL);
        return INSTANCE.getMtaServer().connect(INSTANCE.getPhoneNumber(), destination);
    }

    /**
     * Forwarder to device manager side to accept a incoming call with
     * <code>caller</code>.
     * 
     * @param caller the caller to accept.
     * @return result of the MTA server
     */
    public static int accept(String caller) {
        LOGGER.debug("accept "+caller);
        INSTANCE.getStatusBar().addIcon(MTA_STATE+"#"+caller, ACCEPTED_CALL_ICON_URL);
        return INSTANCE.getMtaServer().accept(INSTANCE.getPhoneNumber(), caller);
    }

    /**
     * Forwarder to device manager side to terminate a incoming call with
     * <code>caller</code>.
     *
     * @param caller the caller to terminate.
     * @return result of the MTA server
     */
    public static int terminate(String caller) {
        LOGGER.debug("terminate "+caller);
        // Passing a null icon for the same key is the signal used here and in notifyTerminatedCall
        // to end a call's status bar entry.
        INSTANCE.getStatusBar().addIcon(MTA_STATE+"#"+caller, null);
        return INSTANCE.getMtaServer().terminate(INSTANCE.getPhoneNumber(), caller);
    }

    /**
     * Gets the MTA server running on the device managers side.
     * @return instance of the MTA server.
     */
    public MtaServerInterface getMtaServer() {
        return server;
    }

    /**
     * Simple accessor to the current phone number.
     * @return current phone number.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Gets the status bar instance.
     * @return status bar instance.
     */
    public StatusBar getStatusBar() {
        return statusBar;
    }

    /**
     * Injected: Sets status bar instance.
     * @param statusBar status bar instance.
     */
    public void setStatusBar(StatusBar statusBar) {
        this.statusBar = statusBar;
    }

    /**
     * Injected: Sets Event Manager.
     * @param eventBridge injected Event Manager instance.
     */
    public void setEventBridge(EventManagerSpi eventBridge) {
        this.eventBridge = eventBridge;
    }

    /**
     * Injected: Sets WMA client bridge.
     * @param wmaClientBridge wma client bridge.
     */
    public void setWmaClientBridge(WMAClientBridge wmaClientBridge) {
        this.wmaClientBridge = wmaClientBridge;
    }

    /**
     * Upcall routine to handle an incoming call
     *
     * @param calledDestination the called destination
     * @param callerId the caller id
     */
    public void notifyIncomingCall(String calledDestination, String callerId) {
        LOGGER.debug("incoming call "+calledDestination);
        // This goes through INSTANCE instead of this, so the status bar of the most recently
        // constructed bridge is updated even when the callback arrives on another instance.
        INSTANCE.getStatusBar().addIcon(MTA_STATE+"#"+calledDestination, INCOMING_CALL_ICON_URL);
        sendMTAEvent(INCOMING_CALL, calledDestination, callerId);
    }

    /**
     * Upcall routine to handle an accepted call
     * 
     * @param callerId the caller id
     */
    public void notifyAcceptedCall(String callerId) {
        LOGGER.debug("accepted call "+callerId);
        INSTANCE.getStatusBar().addIcon(MTA_STATE+"#"+callerId, ACCEPTED_CALL_ICON_URL);
        // A remote accept has only one meaningful argument, so arg2 is stored as an empty string
        // rather than null. That keeps the stored value distinguishable from the null returned for
        // a missing key.
        sendMTAEvent(REMOTE_ACCEPT, callerId, "");
    }

    /**
     * Upcall routine to handle a terminated call
     * 
     * @param callerId the caller id
     */
    public void notifyTerminatedCall(String callerId) {
        LOGGER.debug("terminated call "+callerId);
        INSTANCE.getStatusBar().addIcon(MTA_STATE+"#"+callerId, null);
        sendMTAEvent(REMOTE_TERMINATE, callerId, "");
    }

    /**
     * Sends a MTA event using event manager.
     *
     * @param eventType the type of the event
     * @param arg1 the first argument
     * @param arg2 the second argument
     */
    public void sendMTAEvent(int eventType, String arg1, String arg2) {
        // The counter is incremented outside the lock, so two concurrent senders can read the same
        // value and reuse an id. Only the map writes below are guarded. Ids start at 1, since the
        // pre-increment runs on 0 first.
        int eventId = ++nextEventDataId;
        synchronized(this) {
            // Keys take the form "MTAEvent<id>:arg1", for example "MTAEvent3:arg1" for the third
            // event. Consumers must build the same string to read the value back through
            // getEventData.
            eventArgs.put(MTA_EVENT+eventId+":arg1", arg1);
            eventArgs.put(MTA_EVENT+eventId+":arg2", arg2);
        }
        // The data is stored before injection, so a consumer reacting to the event can already
        // find both arguments under its id.
        eventBridge.injectMTAEvent(eventType, eventId);
    }

    /**
     * Gets and removes the stored event data for a key.
     *
     * @param key the event key
     * @return data for <code>key</code>
     */
    public synchronized String getEventData(String key) {
        if (key == null) {
            return null;
        }
        // Each value can be read once, because reading it also removes it. A second lookup with
        // the same key, or any unknown key, returns null. Entries that are never fetched stay in
        // the map.
        return eventArgs.remove(key);
    }

    /**
     * Registers the MTA Client callback for the current phone number.
     * @return true if successful
     */
    private boolean registerClientCallback() {
        try {
            LOGGER.debug("Registering MTA Client callback");
            // The registration carries the phone number read in start, so callbacks are routed for
            // that number only. A number that changes later is not re-registered.
            this.deviceManagerConnection.registerCallback(MTASERVER_ID,
                    MtaClientCallback.class,
                    this,
                    new MtaClientCallbackRegistration(phoneNumber));
            return true;
        } catch (Exception e) {
            LOGGER.error("Cannot register MTA Client callback", e);
            return false;
        }
    }

    /**
     * Unregisters the MTA Client callback from the MtaServer.
     */
    private void unregisterClientCallback() {
        try {
            LOGGER.debug("Unregistering WMA Client callback");
            // This runs even after server has been cleared, because it uses the connection rather
            // than the server reference. Failures are logged and swallowed, so stop does not throw
            // on this step.
            this.deviceManagerConnection.unregisterCallback(MTASERVER_ID, this);
        } catch (Exception e) {
            LOGGER.error("Cannot unregister MTA Client callback", e);
        }
    }
}
