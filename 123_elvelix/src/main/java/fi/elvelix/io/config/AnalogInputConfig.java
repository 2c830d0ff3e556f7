/*
 * Keeps a bit mask of analog-input pin settings in step with the device and with the "io.ad"
 * property. load reads the stored mask and then calls save, which pushes the mask through the
 * settings writer when it differs from what the store reader last read back. After each write the
 * store is re-read to confirm the device took the value. setPinCount must be called before setPin,
 * and reset refreshes the reader's device state.
 */
package fi.elvelix.io.config;

import fi.elvelix.a.a.io.PropertyStore;
import fi.elvelix.config.props.PropertyOwner;
import fi.elvelix.cop.Channel;
import fi.elvelix.app.core.settings.ConfigListener;
import fi.elvelix.modem.command.IntWriter;
import fi.elvelix.modem.command.ValueReader;

import java.io.IOException;

public final class AnalogInputConfig implements ConfigListener {
    private PropertyOwner properties;
    private ValueReader store;
    private IntWriter settings;
    private Channel device;
    private int pinCount;
    private int level;

    public AnalogInputConfig(Channel device, ValueReader store, IntWriter settings) {
        this.device = device;
        this.store = store;
        this.settings = settings;
    }

    /**
     * A missing or non-hex stored value leaves the mask at 0. save(false) writes to the device but
     * never back to the properties.
     */
    public final void load(PropertyOwner properties) {
        this.properties = properties;
        reset();

        if (this.properties != null) {
            PropertyStore p = this.properties;
            level = parseHex(p.get("io.ad"));
        }

        if (update(false)) {
            save(false);
        }
    }

    /**
     * Returns true when the cached mask differs from the last read-back value; with commit true
     * the cached mask is replaced by that value.
     */
    public final boolean update(boolean commit) {
        boolean result = false;

        if (this.level != store.getLevel()) {
            this.level = (commit) ? store.getLevel() : this.level;
            result = true;
        }

        return result;
    }

    private static int parseHex(String value) {
        int result = 0;

        if (value != null) {
            try {
                result = Integer.parseInt(value, 16);
            } catch (Exception e) {
            }
        }

        return result;
    }

    public final void setPin(int pin, boolean value) {
        if (pin > pinCount) {
            throw new IllegalArgumentException("Invalid AD pin:" + pin);
        }

        if (value) {
            // Pin n maps to bit n-1, so pin 3 sets 0x4.
            this.level = (this.level | (0x1 << (pin - 1)));
        } else {
            this.level = (this.level & ~(0x1 << (pin - 1)));
        }
    }

    public final boolean save(boolean update) {
        boolean result = true;

        try {
            boolean save = update(false);

            if (save) {
                settings.setValue(level);
                device.send(settings);
            }

            reset();
            // Re-reads after the write, so result is true only when the device now matches;
            // update(true) adopts the device value either way.
            result = !update(true);

            if (update && save && result) {
                if (properties != null) {
                    properties.put("io.ad", Integer.toString(level, 16));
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

    public final void setPinCount(int pins) {
        this.pinCount = pins;
    }

    public final void setParameter(int parameter, int value) {
        if (parameter == 1) {
            this.level = value;
        }
    }
}
