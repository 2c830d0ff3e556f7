package com.sun.jme.toolkit.notifications;

/**
 * Told by a view when the user selects or dismisses the notification with the given uid.
 */
public interface UserActionListener {
    void notificationSelected(int uid);

    void notificationDismissed(int uid);
}
