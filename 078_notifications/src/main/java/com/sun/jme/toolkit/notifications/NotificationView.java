package com.sun.jme.toolkit.notifications;

/**
 * Shows the notification the bridge hands it; the bridge hides it once the user acted.
 */
public interface NotificationView extends NotificationListener {
    void setVisible(boolean visible);
}
