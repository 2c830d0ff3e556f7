/*
 * Acts as the listening end: it starts idle, setListeningMode toggles listening, and while
 * listening each offered BTConnection is queued first in, first out and given this notifier's
 * address as its remote address. Callers then check isConnectionAccepted and take connections with
 * getIncommingConnection.
 */
package com.sun.jme.toolkit.jsr82.api;

import java.util.ArrayDeque;

/**
 * In current implementation BTNotifier just hold the queue of incomming
 * connections.
 */
class BTNotifier extends GenerateNextHandle {

    private ArrayDeque<BTConnection> incommingConnections;

    BTNotifier(long localAddress, int protocol, int imtu, int omtu,
               boolean authenticate, boolean encrypt, boolean authorize, boolean master) {
        super(localAddress, protocol, imtu, omtu, authenticate, encrypt, authorize, master);

        this.state = BTConnectionInterface.ConnectionState.BT_IDLE_STATE;
        incommingConnections = new ArrayDeque<BTConnection>();
    }

    synchronized void setListeningMode(boolean listen) {
        // Once disconnected, the notifier ignores further mode changes.
        if (state != BTConnectionInterface.ConnectionState.BT_DISCONNECTED_STATE) {
            state = listen ? BTConnectionInterface.ConnectionState.BT_LISTENING_STATE :
                    BTConnectionInterface.ConnectionState.BT_IDLE_STATE;
        }
    }

    synchronized void connectionIncomming(BTConnection connection) {
        // A connection offered while not listening is neither queued nor given a remote address.
        if (state == BTConnectionInterface.ConnectionState.BT_LISTENING_STATE) {
            incommingConnections.add(connection);
            connection.setRemoteAddress(getLocalAddress());
        }
    }

    synchronized boolean isListening() {
        return state == BTConnectionInterface.ConnectionState.BT_LISTENING_STATE;
    }

    synchronized BTConnection getIncommingConnection() {
        if (incommingConnections.isEmpty()) {
            // Returns null rather than blocking when no connection is waiting.
            return null;
        }
        return incommingConnections.poll();
    }

    synchronized boolean isConnectionAccepted() {
        return !incommingConnections.isEmpty();
    }
}
