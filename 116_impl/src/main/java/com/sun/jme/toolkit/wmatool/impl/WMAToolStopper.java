package com.sun.jme.toolkit.wmatool.impl;

import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnectionListener;

import java.io.IOException;

/**
 * Listens on the deviceManagerConnection (connection to the ObjectServer in the emulator) and
 * notifies the WMATool users when that connection goes away.
 */
public class WMAToolStopper implements ObjectServerConnectionListener {

    /**
     * Must be set before start or stop is called.
     */
    ObjectServerConnection deviceManagerConnection;
    WMAToolImpl wmaTool;
    
    public void setDeviceManagerConnection(ObjectServerConnection deviceManagerConnection) {
        this.deviceManagerConnection = deviceManagerConnection;
    }
    
    public void setWmaTool(WMAToolImpl wmaTool) {
        this.wmaTool = wmaTool;
    }
    
    /**
     * Registers this object so a lost connection is passed on to the tool's users.
     */
    public void start() {
        deviceManagerConnection.addConnectionListener(this);
    }
    
    public void stop() {
        deviceManagerConnection.removeConnectionListener(this);
    }
    
    public void connectionLost() {
        wmaTool.connectionLost();
    }

    /**
     * Open failures are ignored; only a lost connection is passed on.
     */
    public void openFailed() throws IOException {
        
    }
}
