/*
 * Links the emulator's event manager to an NfcPanel: attachTag injects an NFC event for a tag, and
 * static calls look tags up on the panel by id. The panel is static, so setPanel must run before
 * those calls and affects every instance.
 */
package com.sun.jme.toolkit.jsr257;

import com.sun.jme.emulator.events.spi.EventManagerSpiMBean;

import java.io.IOException;

public class NfcBridge {
    protected EventManagerSpiMBean eventManager;

    public void setEventManager(EventManagerSpiMBean manager) {
        this.eventManager = manager;
    }

    private static NfcPanel panel;

    public void setPanel(NfcPanel panel) {
        NfcBridge.panel = panel;
    }

    public void attachTag(NfcTag tag) {
        eventManager.injectNfcEvent(true, tag.getId());
    }

    public static byte[] getTagUid(int id) {
        NfcTag tag = panel.getTag(id);
        if(tag != null) {
            return tag.getUid();
        }
        return null;
    }

    public static byte[] getTagProperties(int id) {
        NfcTag tag = panel.getTag(id);
        if(tag != null) {
            return tag.getProperties();
        }
        return null;
    }

    public static byte[] readTagData(int id) {
        NfcTag tag = panel.getTag(id);
        if(tag != null && tag.isAttached()) {
            return tag.tagData();
        }
        return null;
    }

    /**
     * Returns 0 on success, 2 if writeTag throws IOException, and 1 after showing an error for
     * other failures, such as bytes that don't parse as an NDEF message.
     */
    public static int writeTagData(int id, byte [] data) {
        try {
            NDEFMessage ndefMsg = new NDEFMessage(data, 0);
            panel.writeTag(id, ndefMsg);
        } catch (IOException ioe) {
            return 2;
        } catch (Exception e) {
            panel.showError("Error receiving tag " + id + ": " + e.getMessage());
            return 1;
        }
        return 0;
    }
}
