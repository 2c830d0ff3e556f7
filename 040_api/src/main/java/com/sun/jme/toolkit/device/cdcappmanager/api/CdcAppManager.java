package com.sun.jme.toolkit.device.cdcappmanager.api;

/**
 * This interface allows to launch a new CdcApp and to register listeners for
 * CdcApp events.
 * 
 */

public interface CdcAppManager {
    /**
     * 
     * @param appName
     *            name of the new application.
     * @param args
     *            args for the new CdcApp.
     * @param properties
     *            properties for the new CdcApp.
     * @return an identifier of the new CdcApp.
     */
    public int startCdcApplication(String appName, String[] args,
            String[] properties);

    /**
     * Registers a listener notified of CdcApp events.
     * 
     * @param l
     *            the CdcAppEventListener listener.
     */
    public void addCdcAppEventListener(CdcAppEventListener l);

    /**
     * @param l
     *            the CdcAppEventListener listener.
     * @see #addCdcAppEventListener(CdcAppEventListener).
     */
    public void removeCdcAppEventListener(CdcAppEventListener l);
}
