package com.oracle.deviceaccess.mmio;

import com.oracle.deviceaccess.InvalidOperationException;
import com.sun.midp.events.Event;
import com.sun.midp.events.EventListener;
import com.sun.midp.events.EventQueue;
import com.sun.midp.events.NativeEvent;
import com.sun.midp.security.ImplicitlyTrustedClass;
import com.sun.midp.security.SecurityInitializer;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <code>MMIOEventHandler</code> abstract class is a base class for MMIO event handlers.
 */
abstract class MMIOEventHandler implements EventListener {

    /* hashtable that stores device and event IDs to listener*/
    private Hashtable listenerRegistry = new Hashtable();

    /**
     * Register the event listener for the given peripheral event
     * @param eventType eventType to listen
     * @param trustedClass implicitly trusted class token
     */
    MMIOEventHandler(int eventType, ImplicitlyTrustedClass trustedClass) {
        // The event queue is only reachable with a security token, so the caller's trusted class
        // is exchanged for one before registering.
        EventQueue eventQueue = EventQueue.getEventQueue(SecurityInitializer.requestToken(trustedClass));
        // From here on, every event of this type reaches process(), including events for devices
        // that never registered a listener.
        eventQueue.registerEventListener(eventType, this);
    }

    /**
     * Store listener and <code>MMIODevice</code>
     *
     * @param mmioDevice <code>MMIODevice</code>
     * @param eventId    id of the event
     * @param listener   listener object
     * @throws InvalidOperationException If invoked twice on the same <code>MMIODevice</code> and <code>eventId</code>
     *                                   combination without intermediate <code>removeEventListener()</code> call
     * @throws NullPointerException      if listener or mmioDevice is null
     */
    void setEventListener(MMIODevice mmioDevice, int eventId, Object listener) throws NullPointerException {
        // Both are checked before the key is built, because the key's hashCode calls
        // mmioDevice.hashCode().
        if ((null == mmioDevice) || (null == listener)) {
            throw new NullPointerException();
        }
        MMIOHashKey key = new MMIOHashKey(mmioDevice, eventId);
        // At most one listener is kept per device and event ID; a second registration is refused
        // rather than replacing the first.
        if (true == listenerRegistry.containsKey(key)) {
            // this event has been registered before.
            throw new InvalidOperationException("Listener for same event is already registered.");
        }
        listenerRegistry.put(key, listener);
    }

    /**
     * Remove event listener for the given <code>MMIODevice</code>
     *
     * @param mmioDevice <code>MMIODevice</code>
     * @param eventId    id of the event
     * @throws NullPointerException if mmioDevice is null
     */
    void removeEventListener(MMIODevice mmioDevice, int eventId) throws NullPointerException {
        if (null == mmioDevice) {
            throw new NullPointerException();
        }
        // Removing a key that was never registered does nothing.
        MMIOHashKey key = new MMIOHashKey(mmioDevice, eventId);
        listenerRegistry.remove(key);
    }

    /**
     * Remove all event listener for the given <code>MMIODevice</code>. This method will not fail even if
     * listenerRegistry does not contain <code>MMIODevice</code>
     */
    void removeAllEventListener(MMIODevice mmioDevice) {
        // Hashtable enumerations take a snapshot of the keys, so removing entries while walking
        // them does not disturb the loop.
        Enumeration keys = listenerRegistry.keys();
        MMIOHashKey hashKey;
        while (keys.hasMoreElements()) {
            hashKey = (MMIOHashKey) keys.nextElement();
            // Devices are matched by identity, the same rule MMIOHashKey.equals uses.
            if (hashKey.mmioDevice == mmioDevice) {
                listenerRegistry.remove(hashKey);
            }
        }
    }

    /* abstract method to be implemented by the class extending this class */
    abstract void processEvent(Object listener, MMIODevice device, int eventId);

    /* no preprocessing; always accepts the event */
    public boolean preprocess(Event event, Event waitingEvent) {
        return true;
    }

    /**
     * Process MMIO Event by dispatching it to every listener registered
     * for the event's device ID and event ID
     */
    public void process(Event event) {
        // Parameter one carries the device ID and parameter two the event ID.
        NativeEvent nativeEvent = (NativeEvent) event;
        int deviceId = nativeEvent.intParam1;
        int eventId = nativeEvent.intParam2;
        Enumeration keys = listenerRegistry.keys();
        while (keys.hasMoreElements()) {
            MMIOHashKey key = (MMIOHashKey) keys.nextElement();
            // Listeners are found by device ID, not by object identity, so two open devices that
            // share an ID both receive the event.
            if ((key.mmioDevice.getID() == deviceId) && (key.eventId == eventId)) {
                processEvent(listenerRegistry.get(key), key.mmioDevice, key.eventId);
            }
        }
    }

    /**
     * Key pairing a device object with an event ID; equality is identity on the device plus an
     * equal event ID.
     */
    private class MMIOHashKey {
        MMIODevice mmioDevice;
        int eventId;

        MMIOHashKey(MMIODevice mmioDevice, int eventId) {
            this.mmioDevice = mmioDevice;
            this.eventId = eventId;
        }

        public int hashCode() {
            // Only the device contributes to the hash, so all event IDs of one device fall in the
            // same bucket, which stays consistent with equals.
            return mmioDevice.hashCode();
        }

        public boolean equals(Object obj) {
            // The cast assumes only MMIOHashKey objects are compared, which holds because the
            // registry stores nothing else.
            return ((mmioDevice == ((MMIOHashKey) obj).mmioDevice) && (eventId == ((MMIOHashKey) obj).eventId));
        }
    }
}
