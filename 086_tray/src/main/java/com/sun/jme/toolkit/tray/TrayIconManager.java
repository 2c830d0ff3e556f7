/*
 * Picks a tray backend once at construction and forwards start, stop, addItem and showMessage to
 * it unchanged.
 */
package com.sun.jme.toolkit.tray;

import java.awt.AWTException;

public class TrayIconManager {
    SystemTrayAdapter adapter;

    /**
     * Any failure, whether java.awt.SystemTray is absent or the adapter class cannot be loaded,
     * created or cast, falls back to DummyAdapter.
     */
    public TrayIconManager() {
        try {
            Class.forName("java.awt.SystemTray");
            adapter = (SystemTrayAdapter) Class.forName("com.sun.jme.toolkit.tray.Java6Adapter").newInstance();
        } catch (Exception e) {
            adapter = new DummyAdapter();
        }
    }

    public void start() throws AWTException {
        adapter.start();
    }

    public void stop() {
        adapter.stop();
    }

    public void addItem(IconItem item) {
        adapter.addItem(item);
    }

    public void showMessage(String caption, String text) {
        adapter.showMessage(caption, text);
    }
}
