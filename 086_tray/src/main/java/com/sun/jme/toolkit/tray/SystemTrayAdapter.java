/*
 * Tray backend operations that TrayIconManager forwards each call to: lifecycle, items and
 * messages.
 */
package com.sun.jme.toolkit.tray;

import java.awt.AWTException;

interface SystemTrayAdapter {
    void start() throws AWTException;

    void stop();

    void addItem(IconItem item);

    void showMessage(String caption, String text);
}
