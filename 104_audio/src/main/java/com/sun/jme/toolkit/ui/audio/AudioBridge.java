/*
 * Tracks the emulator's audio output devices and mirrors system volume and device activity onto
 * status bar icons. The constructor stores the instance statically so the static entry points can
 * reach its devices and status bar, so setters must run before start or any static call. Selected
 * devices' masks are OR-ed together, and an incoming mask marks devices active.
 */
package com.sun.jme.toolkit.ui.audio;

import com.sun.jme.emulator.events.spi.EventManagerSpi;
import com.sun.jme.emulator.ui.frame.StatusBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class AudioBridge {
    private final static Logger LOGGER = Logger.getLogger(AudioBridge.class);

    private static final String AUDIO_SYSTEM_VOLUME = "AUDIO.SYSTEM.VOLUME";
    private static final String[] AUDIO_SYSTEM_VOLUME_ICONS = {
        "audio_volume_0.png",
        "audio_volume_1.png",
        "audio_volume_2.png",
        "audio_volume_3.png",
        "audio_volume_4.png",
        "audio_volume_5.png",
        "audio_volume_6.png",
        "audio_volume_7.png",
    };
    private static final int MAX_VOLUME = 100;
    /**
     * Volume span per icon: 100 / 8 + 1 = 13, so 100 maps to index 100 / 13 = 7, the last icon;
     * with 12, 100 would index 8, past the array.
     */
    private static final int STEP_SIZE = MAX_VOLUME / AUDIO_SYSTEM_VOLUME_ICONS.length + 1;

    private StatusBar statusBar;
    private EventManagerSpi eventBridge;
    private List<AudioDeviceModel> devices = new ArrayList<AudioDeviceModel>();

    /**
     * The most recently constructed bridge is the one every static method uses.
     */
    private static AudioBridge INSTANCE;

    public AudioBridge() {
        INSTANCE = this;
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    public Collection<AudioDeviceModel> getDevices() {
        return Collections.unmodifiableCollection(devices);
    }

    public void addDevice(AudioDeviceModel model) {
        devices.add(model);
    }

    public void setStatusBar(StatusBar statusBar) {
        this.statusBar = statusBar;
    }

    public void setEventBridge(EventManagerSpi eventBridge) {
        this.eventBridge = eventBridge;
    }

    /**
     * Shows the full-volume icon, keyed like setSystemVolume's icon, only when at least one device
     * was added.
     */
    public void start() throws Exception {
        if (INSTANCE.getDevices().size() > 0) {
            statusBar.addIcon(AUDIO_SYSTEM_VOLUME + '#' + MAX_VOLUME + '%', true, AudioDeviceModel.ICONS_DIR +
                    AUDIO_SYSTEM_VOLUME_ICONS[AUDIO_SYSTEM_VOLUME_ICONS.length - 1]);
        }
    }

    /**
     * Clamps into 0..100 first, e.g. 150 becomes 100 and picks icon 7, while 40 picks icon 40 / 13
     * = 3.
     */
    public static void setSystemVolume(int volume) {
        if (volume > MAX_VOLUME) {
            LOGGER.warn("System volume more than maximum: " + volume);
            volume = MAX_VOLUME;
        }
        if (volume < 0)     {
            LOGGER.warn("System volume less than minimum: " + volume);
            volume = 0;
        }
        LOGGER.debug("Setting system volume to " + volume);
        INSTANCE.getStatusBar().addIcon(AUDIO_SYSTEM_VOLUME + '#' + volume + '%', true,
            AudioDeviceModel.ICONS_DIR + AUDIO_SYSTEM_VOLUME_ICONS[volume / STEP_SIZE]);
    }

    public static int getAvailableAudioOutputDevices() {
        int mask = 0;
        // For example, selected masks 1 and 4 give 5; no selected devices give 0.
        for (AudioDeviceModel model : INSTANCE.getDevices()) {
            if (model.isSelected()) {
                mask |= model.getMask();
            }
        }
        return mask;
    }

    /**
     * Any shared bit activates a device, though setActive keeps unselected devices inactive;
     * returns 1 for every mask.
     */
    public static int setAudioOutputDevices(int mask) {
        for (AudioDeviceModel model : INSTANCE.getDevices()) {
            model.setActive(( model.getMask() & mask) != 0);
        }
        return 1;
    }

}
