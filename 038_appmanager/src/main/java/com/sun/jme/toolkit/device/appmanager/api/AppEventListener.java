package com.sun.jme.toolkit.device.appmanager.api;

/**
 * Listener for AppManager events. Use AppManager.addAppEventListener and
 * AppManager.removeAppEventListener to manage listeners.
 */
public interface AppEventListener {
   
    /**
     * Notification of an app standard event. e.g. app install, removed, started, stopped, etc
     * 
     * @param eventType Type of event (@see AppManagerConstants).
     * @param systemId The systemId of the application throwing the event 
     * @param suiteId The suite ID of the application throwing the event
     */
    void handleAppEvent (int eventType, String systemId, int suiteId);
    
    /**
     * Notification of an app AMS specific event. e.g. LMC Alert, Data, etc
     * 
     * @param data app Ams communication format state info.
     * @param size number of bytes of data.
     */
    void handleAmsEvent (byte[] data, int size);
    
}
