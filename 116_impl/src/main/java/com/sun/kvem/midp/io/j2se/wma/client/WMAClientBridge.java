package com.sun.kvem.midp.io.j2se.wma.client;

import com.sun.jme.toolkit.jsr120.shared.Constants;
import com.sun.jme.toolkit.jsr120.shared.WmaClientCallback;
import com.sun.jme.toolkit.jsr120.shared.WmaClientCallbackRegistration;
import com.sun.jme.toolkit.jsr120.shared.WmaServerInterface;
import com.sun.jme.toolkit.jsr120.shared.WmaServerListener;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;

import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Connects a process to the device manager's "WmaServer": allocates its phone
 * number (the requested one if free) and registers a {@link WmaClient} as the
 * server's callback for it. An inbox set here receives the incoming messages.
 */
public class WMAClientBridge {

    private static final Logger LOGGER = Logger.getLogger(WMAClientBridge.class);

    private static final String WMA_SERVER = "WmaServer";

    /**
     * The received messages, as the device reads them.
     */
    public interface WMAInboxAccessor {
        int getMessagesCount();

        String getMessageSignature(int id);

        byte[] getMessagePayload(int id);
    }

    private ObjectServerConnection deviceManagerConnection;

    private String requestedPhoneNumber;

    private WMAInboxAccessor inbox;

    private WmaServerInterface server;

    private WmaClient client;

    public void setDeviceManagerConnection(ObjectServerConnection deviceManagerConnection) {
        this.deviceManagerConnection = deviceManagerConnection;
    }

    public void setRequestedPhoneNumber(String requestedPhoneNumber) {
        this.requestedPhoneNumber = requestedPhoneNumber;
    }

    public String getRequestedPhoneNumber() {
        return requestedPhoneNumber;
    }

    /**
     * Given after connect, the inbox reaches the current client only if it is a MessageListener;
     * otherwise the client keeps its earlier listener.
     */
    public synchronized void setInbox(WMAInboxAccessor inbox) {
        this.inbox = inbox;
        if (client != null && inbox instanceof WmaClient.MessageListener) {
            client.setListener((WmaClient.MessageListener) inbox);
        }
    }

    public void start() throws Exception {
        connect();
    }

    public void stop() throws Exception {
        disconnect();
    }

    public synchronized void connect() throws Exception {
        // A second connect does nothing; one number is held per connect and disconnect.
        if (client != null) {
            return;
        }
        server = deviceManagerConnection.findObject(WmaServerInterface.class, WMA_SERVER);
        // With no requested number the server picks one; a requested number that is taken comes
        // back as another.
        String phoneNumber = (requestedPhoneNumber == null)
                ? server.allocatePhoneNumber()
                : server.allocatePhoneNumber(requestedPhoneNumber);
        // An inbox that is not a MessageListener leaves the client without a listener, so every
        // incoming message is rejected.
        client = register(phoneNumber,
                (inbox instanceof WmaClient.MessageListener) ? (WmaClient.MessageListener) inbox : null);
        LOGGER.info("WMA client phone number: " + phoneNumber);
    }

    public synchronized void disconnect() throws Exception {
        if (client != null) {
            // If release throws, client stays set and a later disconnect tries again.
            release(client);
            client = null;
        }
    }

    private WmaClient register(String phoneNumber, WmaClient.MessageListener listener)
            throws Exception {
        server.setClientType(phoneNumber, Constants.SEND_AND_RECEIVE);
        WmaClient newClient = new WmaClient(server, phoneNumber);
        newClient.setListener(listener);
        deviceManagerConnection.registerCallback(WMA_SERVER, WmaClientCallback.class,
                newClient, new WmaClientCallbackRegistration(phoneNumber));
        return newClient;
    }

    private void release(WmaClient oldClient) throws Exception {
        try {
            // The number is freed even when unregistering the callback fails.
            deviceManagerConnection.unregisterCallback(WMA_SERVER, oldClient);
        } finally {
            server.freePhoneNumber(oldClient.getPhoneNumber());
        }
    }

    public synchronized WmaClient getClient() {
        return client;
    }

    public synchronized String getPhoneNumber() {
        return (client == null) ? null : client.getPhoneNumber();
    }

    public synchronized boolean isAllocatedRequestedPhoneNumber() {
        // True when no number was requested.
        return requestedPhoneNumber == null || requestedPhoneNumber.equals(getPhoneNumber());
    }

    /**
     * @return the other allocated phone numbers
     */
    public String[] getPossibleDestinationNumbers() {
        // Sorted in string order, without this client's own number.
        Set<String> numbers = new TreeSet<String>(server.getPhoneNumbers());
        numbers.remove(getPhoneNumber());
        return numbers.toArray(new String[numbers.size()]);
    }

    /**
     * Failures are logged, not thrown.
     */
    public void addWmaServerListener(WmaServerListener listener) {
        try {
            deviceManagerConnection.registerCallback(WMA_SERVER, WmaServerListener.class,
                    listener, "addWmaServerListener", "removeWmaServerListener");
        } catch (Exception e) {
            LOGGER.error("Cannot add WMA server listener", e);
        }
    }

    public void removeWmaServerListener(WmaServerListener listener) {
        try {
            deviceManagerConnection.unregisterCallback(WMA_SERVER, listener);
        } catch (Exception e) {
            LOGGER.error("Cannot remove WMA server listener", e);
        }
    }

    /**
     * Moves the client to the given number if that number is free; the
     * current number is kept otherwise.
     */
    public synchronized boolean changePhoneNumber(String phoneNumber) {
        // Kept even when the change fails, so isAllocatedRequestedPhoneNumber then reports false.
        requestedPhoneNumber = phoneNumber;
        try {
            String allocated = server.allocatePhoneNumber(phoneNumber);
            // The server hands out another number when the requested one is taken; that number is
            // freed again at once.
            if (!allocated.equals(phoneNumber)) {
                server.freePhoneNumber(allocated);
                return false;
            }
            WmaClient oldClient = client;
            // The new client is registered before the old one is released, so the listener carries
            // over and a callback exists throughout the switch.
            client = register(phoneNumber, oldClient.listener);
            release(oldClient);
            return true;
        } catch (Exception e) {
            LOGGER.error("Cannot change phone number to " + phoneNumber, e);
            return false;
        }
    }
}
