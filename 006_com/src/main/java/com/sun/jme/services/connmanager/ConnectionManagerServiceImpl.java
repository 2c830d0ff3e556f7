package com.sun.jme.services.connmanager;

/**
 * The device end of the toolkit's connection: a call that returns has crossed the connection both
 * ways, which is all the device needs to accept or confirm it.
 */
public class ConnectionManagerServiceImpl implements ConnectionManagerService {

    /**
     * No state is kept, so calls may come repeatedly and in any order.
     */
    public void checkConnection() {
    }

    public void initializeConnection() {
    }
}
