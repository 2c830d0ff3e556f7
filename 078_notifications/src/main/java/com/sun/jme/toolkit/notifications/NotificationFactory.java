/*
 * Builds Notification objects, turning a flat array of ARGB pixels into an ImageIcon when one is
 * supplied. The short overload passes no image, zero size and the no-action value to the full
 * overload, which creates an icon only for non-null pixel data.
 */
package com.sun.jme.toolkit.notifications;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class NotificationFactory {

    public static Notification createNotification(
        int uid,
        Notification.Type type,
        String label,
        boolean selectable,
        int timeout,
        Notification.Status status,
        int appId)
    {

        // A zero width and height are harmless here because the null image skips icon creation.
        return createNotification(
                uid,
                type,
                label,
                null,
                0, //width
                0, //height
                selectable,
                timeout,
                status,
                Notification.Action.NOACTION,
                appId);
    }


    /**
     * Creates a notification, building its icon from the ARGB image data when given.
     */
    public static Notification createNotification(
            int uid,
            Notification.Type type,
            String label,
            int[] imageData,
            int width,
            int height,
            boolean selectable,
            int timeout,
            Notification.Status status,
            Notification.Action action,
            int appId)
    {
        
        ImageIcon icon = null;
        
        
        if (imageData != null) {
            icon = createIcon(imageData, width, height);
        }
        
        return new Notification(uid, type, label, icon, selectable, timeout, status, action, appId);
    }
    
    private static ImageIcon createIcon(int[] imageData, int width, int height) {
        // Width and height must be positive or BufferedImage throws, so non-null data needs a real
        // size.
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // Pixels are read row by row with a scan length of width, so imageData needs width*height
        // entries; for example, 3x2 needs 6, and row 1 starts at index 3.
        img.setRGB(0, 0, width, height, imageData, 0,width);
    
        return new ImageIcon(img);
    }
}
