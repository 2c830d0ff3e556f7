package com.sun.jme.toolkit.notifications;

import javax.swing.ImageIcon;

/**
 * A notification announced by an application on the device. Two notifications are the same when
 * their uids are, so a later one with the same uid updates or removes the earlier.
 */
public class Notification {

    public enum Type {
        CALL_TYPE, EMAIL_TYPE, IM_TYPE, MMS_TYPE, REMINDER_TYPE, SMS_TYPE, USER_TYPE
    }

    public enum Status {
        ADDED, UPDATED, REMOVED, INVALID
    }

    public enum Action {
        NOACTION, SELECTED, DISMISSED, TIMEOUT
    }

    private final int uid;
    private final Type type;
    private final String label;
    private final ImageIcon icon;
    private final boolean selectable;
    private final int timeout;
    private final Status status;
    private final Action action;
    private final int appId;

    public Notification(int uid, Type type, String label, ImageIcon icon, boolean selectable, int timeout,
            Status status, Action action, int appId) {
        this.uid = uid;
        this.type = type;
        this.label = label;
        this.icon = icon;
        this.selectable = selectable;
        this.timeout = timeout;
        this.status = status;
        this.action = action;
        this.appId = appId;
    }

    public int getUid() {
        return uid;
    }

    public Type getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public int getTimeout() {
        return timeout;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Notification && ((Notification) obj).uid == uid;
    }

    @Override
    public int hashCode() {
        return uid;
    }

    @Override
    public String toString() {
        return "Notification[uid=" + uid + ", type=" + type + ", label=" + label + ", status=" + status
                + ", action=" + action + ", appId=" + appId + "]";
    }
}
