/*
 * Holds one audio output device's selection and activity as a toggle-button model and shows both
 * on the status bar under the device's key. Selection lives in its own field rather than the
 * superclass state: selecting shows the plain icon, deselecting hides it and clears activity, and
 * each change injects the availability-changed system event. Mask-driven activation swaps in the
 * activated icon. The status bar, event manager, key and icon should be set before start or any
 * selection change.
 */
package com.sun.jme.toolkit.ui.audio;

import com.sun.jme.emulator.events.spi.EventManagerSpi;
import com.sun.jme.emulator.ui.frame.StatusBar;
import com.sun.kvem.environment.KvemHome;

import java.io.File;

import javax.swing.JToggleButton;

public final class AudioDeviceModel extends JToggleButton.ToggleButtonModel {
    private static final String ACTIVATED_PREFIX = "activated_";
    private final static int AUDIO_OUPUT_DEVICE_AVAILABILITY_CHANGED_EVENT = 21;

    /**
     * Icon names from setIconUrl, optionally prefixed with the activated prefix, are appended to
     * this directory.
     */
    static final String ICONS_DIR =
        KvemHome.HOME + File.separator + "toolkit-lib" + File.separator + "modules" + File.separator +
            "emulator-ui-window-external-events" + File.separator + "menu-device-audio" + File.separator +
            "conf" + File.separator + "images" + File.separator;

    private EventManagerSpi eventManager;
    private boolean selected;
    private String key;
    private String iconUrl;
    private int mask;
    private StatusBar statusBar;
    private boolean active;

    public void setEventManager(EventManagerSpi eventManager) {
        this.eventManager = eventManager;
    }

    public void start() throws Exception {
        // Re-applies the current selection so its icon and event are published once wiring is
        // done.
        setSelected(isSelected());
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (this.selected) {
            if (iconUrl != null) {
                statusBar.addIcon(key, true, ICONS_DIR + iconUrl);
            }
        } else {
            statusBar.hideIcon(key);
            active = false;
        }
        // Sent on every call, for selection and deselection alike, even when the value is
        // unchanged.
        eventManager.injectSystemEvent(AUDIO_OUPUT_DEVICE_AVAILABILITY_CHANGED_EVENT);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setStatusBar(StatusBar statusBar) {
        this.statusBar = statusBar;
    }

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public void setActive(boolean active) {
        // An unselected device is never active; if neither active nor selected, the icon stays as
        // setSelected(false) left it.
        this.active = active && isSelected();
        if (iconUrl != null) {
            if (this.active) {
                statusBar.addIcon(key, true, ICONS_DIR + ACTIVATED_PREFIX + iconUrl);
            } else if (isSelected()) {
                statusBar.addIcon(key, true, ICONS_DIR + iconUrl);
            }
        }
    }

}
