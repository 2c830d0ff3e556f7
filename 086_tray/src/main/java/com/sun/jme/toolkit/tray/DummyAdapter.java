/*
 * No-op tray adapter whose methods all do nothing, used when no system tray is available.
 */
package com.sun.jme.toolkit.tray;

import java.awt.AWTException;

class DummyAdapter implements SystemTrayAdapter {

    public void start() throws AWTException {

    }

    public void stop() {

    }

    public void addItem(IconItem item) {

    }

    public void showMessage(String caption, String text) {
    }
}
