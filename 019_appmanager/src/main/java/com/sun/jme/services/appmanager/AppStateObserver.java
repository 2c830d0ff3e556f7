/*
 * Callback for application events (type, application id, status code) and for raw AMS event bytes
 * with their length.
 */
package com.sun.jme.services.appmanager;

import com.sun.jme.remoting.CommException;

public interface AppStateObserver
{
    void handleAppEvent(int typeEvent, String appId, int statusCode)
        throws CommException;

    void handleAmsEvent(byte[] amsData, int length)
        throws CommException;
}
