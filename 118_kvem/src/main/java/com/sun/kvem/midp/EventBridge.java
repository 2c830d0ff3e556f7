package com.sun.kvem.midp;

import com.sun.jme.emulator.events.spi.DeviceEventManagerSpi;
import com.sun.jme.emulator.events.spi.EventDataProvider;
import com.sun.jme.emulator.events.spi.EventManagerSpi;

import java.awt.event.MouseEvent;

import org.apache.log4j.Logger;

/**
 * Carries the events that the emulator's windows inject to the device: each becomes an int array
 * (its kind, then its values) queued on the device's event manager. The data of an event is
 * pulled by the device through the event data providers; this bridge answers "LOCALE".
 */
public class EventBridge implements EventManagerSpi, EventDataProvider {

    /**
     * Each constant is the first element of the queued array and tells the device which values
     * follow; changing one changes what the device receives.
     */
    public static final int SYSTEM = 1;
    public static final int SUBSCRIBER = 2;
    public static final int ACCESS_POINT = 3;
    public static final int RESUME = 4;
    public static final int SHUTDOWN = 5;
    public static final int JCOV = 6;
    public static final int SWITCH_STATE = 7;
    public static final int SCREEN_STATE = 8;
    public static final int IDLE_SCREEN_STATE = 9;
    public static final int ROTATE = 10;
    public static final int KEY_PRESSED = 11;
    public static final int KEY_REPEATED = 12;
    public static final int KEY_RELEASED = 13;
    public static final int MTA = 14;
    public static final int NFC = 15;
    public static final int CLIPBOARD = 16;
    public static final int PEN_DOWN = 17;
    public static final int PEN_UP = 18;
    public static final int PEN_MOVE = 19;
    public static final int LOCALE = 20;
    public static final int NOTIFICATION_ACTION = 21;

    private static final Logger LOGGER = Logger.getLogger(EventBridge.class);

    private DeviceEventManagerSpi eventManager;
    private String locale;

    public void setEventManager(DeviceEventManagerSpi eventManager) {
        this.eventManager = eventManager;
    }

    /**
     * With no device set the event is dropped and only logged; event[0] is always the kind, since
     * every caller passes it first.
     */
    private void queue(int... event) {
        if (eventManager == null) {
            LOGGER.debug("No device to take event " + event[0]);
            return;
        }
        eventManager.queueEvent(event);
    }

    /**
     * The locale chosen for the device, as language and region ("en", "US" gives "en-US").
     */
    public void localeChanged(String language, String region) {
        // A null or empty region gives the language alone, e.g. "en". Only the kind is queued; the
        // device reads the text through getEventData("LOCALE").
        locale = (region == null || region.length() == 0) ? language : language + "-" + region;
        queue(LOCALE);
    }

    public String getEventData(String name) {
        // Any other name gives null, so other providers may answer it.
        return "LOCALE".equals(name) ? locale : null;
    }

    public void injectSystemEvent(int type, int deviceId, int eventId) {
        queue(SYSTEM, type, deviceId, eventId);
    }

    public void injectNotificationAction(int uid, int action) {
        queue(NOTIFICATION_ACTION, uid, action);
    }

    /**
     * Queues two ints against the four of the overload above; the array length tells the two
     * apart.
     */
    public void injectSystemEvent(int type) {
        queue(SYSTEM, type);
    }

    public void injectSubscriberEvent(int index, int type) {
        queue(SUBSCRIBER, index, type);
    }

    public void injectAccessPointEvent(int accessPointId, int eventType) {
        queue(ACCESS_POINT, accessPointId, eventType);
    }

    public void injectResumeEvent() {
        queue(RESUME);
    }

    public void injectJcovEvent() {
        queue(JCOV);
    }

    public void injectShutdownEvent() {
        queue(SHUTDOWN);
    }

    public void injectSwitchStateEvent(int magnitude) {
        queue(SWITCH_STATE, magnitude);
    }

    public void injectScreenStateChangedEvent(int screenId, int state) {
        queue(SCREEN_STATE, screenId, state);
    }

    public void injectIdleScreenStateChangedEvent(boolean idle) {
        // Booleans travel as 1 or 0, as in the key and NFC events.
        queue(IDLE_SCREEN_STATE, idle ? 1 : 0);
    }

    public void injectRotateEvent(int width, int height) {
        queue(ROTATE, width, height);
    }

    /**
     * Six ints: kind, 1 or 0 for modifiedKey, then raw code, modifiers, location and char.
     */
    public void injectKeyPressedEvent(boolean modifiedKey, int rawKeyCode, int modifiers, int keyLocation, int keyChar) {
        queue(KEY_PRESSED, modifiedKey ? 1 : 0, rawKeyCode, modifiers, keyLocation, keyChar);
    }

    public void injectKeyRepeatedEvent(boolean modifiedKey, int rawKeyCode, int modifiers, int keyLocation, int keyChar) {
        queue(KEY_REPEATED, modifiedKey ? 1 : 0, rawKeyCode, modifiers, keyLocation, keyChar);
    }

    public void injectKeyReleasedEvent(boolean modifiedKey, int rawKeyCode, int modifiers, int keyLocation, int keyChar) {
        queue(KEY_RELEASED, modifiedKey ? 1 : 0, rawKeyCode, modifiers, keyLocation, keyChar);
    }

    public void injectMTAEvent(int command, int delta) {
        queue(MTA, command, delta);
    }

    public void injectNfcEvent(boolean discover, int service) {
        queue(NFC, discover ? 1 : 0, service);
    }

    public void injectClipboardEvent(int dataType, int eventNature) {
        queue(CLIPBOARD, dataType, eventNature);
    }

    /**
     * The MouseEvent is not forwarded; only coordinates and annotation reach the device.
     */
    public void penDown(int x, int y, int annotation, MouseEvent event) {
        queue(PEN_DOWN, x, y, annotation);
    }

    public void penUp(int x, int y, int annotation, MouseEvent event) {
        queue(PEN_UP, x, y, annotation);
    }

    public void penMove(int x, int y, int annotation, MouseEvent event) {
        queue(PEN_MOVE, x, y, annotation);
    }
}
