package com.sun.jme.toolkit.notifications;

/**
 * Receives each notification that the bridge takes from its queue.
 */
public interface NotificationListener {
    void handleNotification(Notification notification);
}
