/*
 * Mirrors per-pulse-input modes plus a reference level and hysteresis between the "io.pulse.*"
 * properties and the device. load fills the cached values from properties and calls save. save
 * sends them through the state writer when they differ from the level reader's last read-back,
 * then re-reads. It persists them only after a confirmed write and only when its argument is true.
 * setPinCount allocates the mode array, so it must be called before load, setPin, update or save.
 */
package fi.elvelix.io.config;

import fi.elvelix.a.a.io.PropertyStore;
import fi.elvelix.config.props.PropertyOwner;
import fi.elvelix.cop.Channel;
import fi.elvelix.app.core.settings.ConfigListener;
import fi.elvelix.modem.command.LevelReader;
import fi.elvelix.modem.command.StateWriter;

import java.io.IOException;

public final class PulseConfig implements ConfigListener {
    private PropertyOwner properties;
    private LevelReader store;
    private StateWriter settings;
    private Channel device;
    private int pulseCount;
    private int pulseModes[];
    private int refLevel;
    private int hysteresis;

    public PulseConfig(Channel device, LevelReader store, StateWriter settings) {
        this.device = device;
        this.store = store;
        this.settings = settings;
    }

    public final void load(PropertyOwner properties) {
        this.properties = properties;
        reset();

        if (this.properties != null) {
            PropertyStore p = this.properties;

            for (int i = 0; i < pulseCount; i++) {
                // Entries collapse to two modes: a stored 0 gives 0 and anything else gives 2. A
                // missing or non-numeric entry parses to -1 and so also gives 2.
                pulseModes[i] = parseIntOrDefault(p.get("io.pulse." + (i + 1))) == 0 ? 0 : 2;
            }

            // A missing reference level or hysteresis defaults to 0, while a present but
            // non-numeric one becomes -1.
            refLevel = p.get("io.pulse.reflevel") == null ? 0 : parseIntOrDefault(p.get("io.pulse.reflevel"));
            hysteresis = p.get("io.pulse.hysteresis") == null ? 0 : parseIntOrDefault(p.get("io.pulse.hysteresis"));
        }

        if (update(false)) {
            save(false);
        }
    }

    /**
     * Pulse inputs are numbered from 1 while the array starts at 0. A zero reference level or
     * hysteresis is never counted as a difference, yet with commit true both are overwritten from
     * the read-back, as is every mode.
     */
    public final boolean update(boolean commit) {
        boolean result = false;

        for (int i = 1; i <= pulseCount; i++) {
            int level = store.getLevel(i);

            if (pulseModes[i - 1] != level) {
                if (commit) {
                    pulseModes[i - 1] = level;
                }

                result = true;
            }
        }

        if (refLevel != 0) {
            if (refLevel != store.getRefLevel()) {
                result = true;
            }
        }

        if (hysteresis != 0) {
            if (hysteresis != store.getHysteresis()) {
                result = true;
            }
        }

        if (commit) {
            refLevel = store.getRefLevel();
            hysteresis = store.getHysteresis();
        }

        return result;
    }

    private static int parseIntOrDefault(String value) {
        int result = -1;

        if (value != null) {
            try {
                result = Integer.parseInt(value);
            } catch (Exception e) {
            }
        }

        return result;
    }

    public final void setPin(int pulse, boolean value) {
        if (value) {
            // pulse is 1-based; 2 enables the input and 0 disables it, the same two values load
            // produces.
            pulseModes[pulse - 1] = 2;
        } else {
            pulseModes[pulse - 1] = 0;
        }
    }

    public final boolean save(boolean update) {
        boolean result = true;

        try {
            boolean save = update(false);

            if (save) {
                for (int i = 0; i < pulseModes.length; i++) {
                    settings.setPulseMode(i + 1, pulseModes[i]);
                }

                settings.setRefLevel(refLevel);
                settings.setHysteresis(hysteresis);
                device.send(settings);
            }

            reset();
            // True only when the re-read device state matches the cached values after adopting
            // them.
            result = !update(true);

            if (update && save && result) {
                if (properties != null) {
                    for (int i = 0; i < pulseCount; i++) {
                        // Modes are stored in decimal, so load reads them back as 0 or 2.
                        properties.put("io.pulse." + (i + 1), Integer.toString(pulseModes[i]));
                    }

                    properties.put("io.pulse.reflevel", Integer.toString(refLevel));
                    properties.put("io.pulse.hysteresis", Integer.toString(hysteresis));
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            result = false;
        }

        return result;
    }

    public final void reset() {
        try {
            device.send(store);
        } catch (Exception e) {
        }
    }

    public final void setPinCount(int pulses) {
        this.pulseCount = pulses;
        pulseModes = new int[pulseCount];
    }

    // parameter 1 is the reference level, parameter 2 the hysteresis
    public final void setParameter(int parameter, int level) {
        if (parameter == 1) {
            this.refLevel = level;
        } else if (parameter == 2) {
            this.hysteresis = level;
        }
    }
}
