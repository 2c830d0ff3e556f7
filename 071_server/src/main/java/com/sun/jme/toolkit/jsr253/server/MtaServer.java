/*
 * Keeps a registry from queue names to client callbacks and uses it to relay call events between
 * clients. connect notifies the receiver's callback of an incoming call, while accept and
 * terminate notify the initiator's callback. Each lookup runs under the map's lock, and the
 * callback is invoked after the lock is released. start and stop only log.
 */
package com.sun.jme.toolkit.jsr253.server;

import com.sun.jme.toolkit.jsr253.shared.MtaClientCallback;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class MtaServer implements MtaServerMBean {

    private static final Logger LOGGER = Logger.getLogger(MtaServer.class);
    
    /**
     * Guarded by synchronizing on the map itself; registering a queue name again replaces its
     * earlier callback.
     */
    private Map<String, MtaClientCallback> mtaClientCallbacks = new HashMap<String, MtaClientCallback>();

    public void start() throws Exception {
        LOGGER.info("Mta Server is started");
    }
    
    public void stop() throws Exception {
        LOGGER.info("Mta Server is stopped");
    }

    public void registerMtaClientCallback(
            String queueName,
            MtaClientCallback callback) {
        synchronized (mtaClientCallbacks) {
            mtaClientCallbacks.put(queueName, callback);
        }
    }

    public void unregisterMtaClientCallback(String queueName) {
        synchronized (mtaClientCallbacks) {
            mtaClientCallbacks.remove(queueName);
        }
    }

    public int connect(String initiatorName, String receiverName) {
        MtaClientCallback callback = null;
        // Only the lookup is held under the lock, so a slow callback does not block registration.
        synchronized (mtaClientCallbacks) {
            callback = mtaClientCallbacks.get(receiverName);
        }
        if (callback != null) {
            callback.notifyIncomingCall(initiatorName, null);
        } else {
            LOGGER.error("Receiver client with number " + receiverName + " does not have registered callback");
        }
        // Returns 1 whether or not a callback was found.
        return 1;
    }

    public int accept(String receiverName, String initiatorName) {
        MtaClientCallback callback = null;
        synchronized (mtaClientCallbacks) {
            // The key here is the initiator, so the party that started the call learns it was
            // accepted.
            callback = mtaClientCallbacks.get(initiatorName);
        }
        if (callback != null) {
            callback.notifyAcceptedCall(receiverName);
        } else {
            LOGGER.error("Receiver client with number " + initiatorName + " does not have registered callback");
        }
        return 1;
    }

    public int terminate(String receiverName, String initiatorName) {
        MtaClientCallback callback = null;
        synchronized (mtaClientCallbacks) {
            callback = mtaClientCallbacks.get(initiatorName);
        }
        if (callback != null) {
            callback.notifyTerminatedCall(receiverName);
        } else {
            LOGGER.error("Receiver client with number " + initiatorName + " does not have registered callback");
        }
        return 1;
    }

}
