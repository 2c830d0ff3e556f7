package com.sun.jme.toolkit.device.cdcappmanager.api;

/**
 * Listener interface for receiving CDC application events.
 */
public interface CdcAppEventListener {

    /**
     * An event sent for a CDC Application.
     *
     * @param event a string describing the CDC application event
     **/
    void handleCdcAppEvent(String event);
}
