/*
 * Loads icon images from the classpath for the notification views, failing with IOException when a
 * resource is absent.
 */
package com.sun.jme.toolkit.notifications;

import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public class GraphicsUtilities {

    private static final Logger LOGGER = Logger.getLogger(GraphicsUtilities.class);

    public static ImageIcon[] loadDefaultNotificationIcons(ImageIcon[] icons) {
        try {
            // A null array is replaced by a new six-slot one, which is returned; otherwise the
            // caller's array is filled in place and returned.
            if (icons == null)
                icons = new ImageIcon[6];
            icons[0] = loadIcon("/images/call-type.png");
            icons[1] = loadIcon("/images/email-type.png");
            icons[2] = loadIcon("/images/im-type.png");
            icons[3] = loadIcon("/images/mms-type.png");
            icons[4] = loadIcon("/images/reminder-type.png");
            icons[5] = loadIcon("/images/sms-type.png");
        } catch (IOException ex) {
            // The first missing image stops loading: slots already filled stay filled in the
            // caller's array, and null is returned.
            LOGGER.error("Error loading default icons", ex);
            return null;
        }
        LOGGER.debug("Default icons loaded");
        return icons;
    }

    public static ImageIcon loadIcon(String path) throws IOException {
        URL url = GraphicsUtilities.class.getResource(path);
        if (url == null) {
            throw new IOException(String.format("Image %s not found.", path));
        }
        return new ImageIcon(url);
    }

}
