/*
 * Declares the handle, address, MTU, PSM, security and error accessors for connection objects,
 * plus the ConnectionState values stored by BTConnection and BTNotifier.
 */
package com.sun.jme.toolkit.jsr82.api;

interface BTConnectionInterface {

    int getHandle();

    long getLocalAddress();

    void close();

    boolean isClosed();

    int getImtu();

    int getOmtu();

    String getLastError();

    int getPsm();

    boolean getAuth();

    void setAuth(boolean authenticate);

    boolean getEncrypt();

    static enum ConnectionState {

        BT_IDLE_STATE,
        BT_LISTENING_STATE,
        BT_ACCEPTING_STATE,
        BT_CONNECTED_STATE,
        BT_DISCONNECTED_STATE
    }
}
