package com.sun.jme.toolkit.ui.audio;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.emulator.ui.frame.StatusBar;
import com.sun.kvem.midp.EventBridge;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The status bar's audio icons follow the device's volume and its active audio outputs. */
class AudioBridgeTest {

    /**
     * Returns the icon description of the first label whose tooltip starts with tooltipStart, or
     * null when that label is hidden or no label matches. Every child of the bar is taken to be a
     * JLabel.
     */
    static String icon(StatusBar bar, String tooltipStart) throws Exception {
        // Runs an empty task on the event thread so that status bar updates queued before it are
        // applied first.
        SwingUtilities.invokeAndWait(() -> { });
        for (Component c : bar.getComponents()) {
            JLabel label = (JLabel) c;
            if (label.getToolTipText().startsWith(tooltipStart)) {
                return label.isVisible() ? ((ImageIcon) label.getIcon()).getDescription() : null;
            }
        }
        return null;
    }

    @Test
    void iconsFollowVolumeAndOutputs() throws Exception {
        StatusBar bar = new StatusBar();
        AudioBridge bridge = new AudioBridge();
        bridge.setStatusBar(bar);
        AudioDeviceModel speaker = new AudioDeviceModel();
        speaker.setKey("AUDIO.DEVICE.SPEAKER");
        speaker.setIconUrl("speaker.png");
        speaker.setMask(1);
        speaker.setStatusBar(bar);
        speaker.setEventManager(new EventBridge());
        bridge.addDevice(speaker);
        bridge.start();
        speaker.start();
        assertTrue(icon(bar, "System volume: 100%").endsWith("audio_volume_7.png"));
        assertTrue(new java.io.File(icon(bar, "System volume")).isFile());

        AudioBridge.setSystemVolume(30);
        assertTrue(icon(bar, "System volume: 30%").endsWith("audio_volume_2.png"));
        // A negative volume is shown as 0%: -5 gives the 0% tooltip and the volume_0 icon, just as
        // 30 gives volume_2 and 100 gives volume_7.
        AudioBridge.setSystemVolume(-5);
        assertTrue(icon(bar, "System volume: 0%").endsWith("audio_volume_0.png"));

        // A device that is not selected has no visible icon.
        assertNull(icon(bar, "Speaker"));
        speaker.setSelected(true);
        assertTrue(icon(bar, "Speaker").endsWith("/speaker.png"));
        assertEquals(1, AudioBridge.getAvailableAudioOutputDevices());
        // Mask 1 matches the speaker's mask, so the speaker is shown as active.
        AudioBridge.setAudioOutputDevices(1);
        assertTrue(icon(bar, "Speaker").endsWith("activated_speaker.png"));
        speaker.setSelected(false);
        assertNull(icon(bar, "Speaker"));
        assertEquals(0, AudioBridge.getAvailableAudioOutputDevices());
    }
}
