/*
 * Swing base for notification views. handleNotification stores the current notification, and
 * select or dismiss report its uid to the registered UserActionListener. Helpers let subclasses
 * fill caller-supplied arrays with default labels and icons.
 */
package com.sun.jme.toolkit.notifications;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public abstract class AbstractNotificationView extends JComponent implements NotificationView {

    /**
     * While this is null, select and dismiss do nothing.
     */
    private UserActionListener userActionListener;
    private Notification notification;

    public AbstractNotificationView() {
    }

    public void setNotificationActionListener(UserActionListener actionListener) {
        this.userActionListener = actionListener;
    }

    public void dismiss() {
        if (userActionListener != null) {
            // Uses the notification stored by handleNotification, so one must have been handed in
            // first.
            userActionListener.notificationDismissed(notification.getUid());
        }
    }

    public void select() {
        if (userActionListener != null) {
            userActionListener.notificationSelected(notification.getUid());
        }
    }

    //This method has to be implemented too so it could be called from view
    abstract public void setVisible(boolean visible);

    public void handleNotification(Notification notification) {
        this.notification = notification;
    }

    void loadDefaultNotificationLabels(String[] labels) throws IOException {
        InputStream is = this.getClass().getResourceAsStream("/labels.properties");
        Properties p = new Properties();
        p.load(is);
        // Slots follow the order call, e-mail, im, mms, reminder, sms, user, so labels needs at
        // least seven elements; a key absent from the file leaves its slot null.
        labels[0] = p.getProperty("call");
        labels[1] = p.getProperty("e-mail");
        labels[2] = p.getProperty("im");
        labels[3] = p.getProperty("mms");
        labels[4] = p.getProperty("reminder");
        labels[5] = p.getProperty("sms");
        labels[6] = p.getProperty("user");
        is.close();
    }

    void loadDefaultNotificationIcons(ImageIcon[] icons) {
        GraphicsUtilities.loadDefaultNotificationIcons(icons);
    }
}
