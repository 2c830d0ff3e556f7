/*
 * Keeps a bitmask of enabled AD pins in step with the device: the current mask is read through
 * source, compared, written through sink when different, read back, and stored in settings under
 * io.ad as hex. setNumberOfConfigurationItems must set pinCount before enableConfigurationFunction
 * accepts any index above 0.
 */
package fi.elvelix.io.pins.channel;

import fi.elvelix.aseries.system.configure.IConfiguration;
import fi.elvelix.device.control.io.ports.CountReader;
import fi.elvelix.device.control.io.ports.LevelWriter;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.device.control.Controller;

import java.io.IOException;

public final class AdChannel implements Controller {
	private int pinCount;
	private int pinBits;

	private CountReader source;
	private LevelWriter sink;
	private IConfiguration settings;
	private ICopDriver bus;

	public AdChannel(ICopDriver bus, CountReader source, LevelWriter target) {
		this.bus = bus;
		this.source = source;
		sink = target;
	}

	public final void setConfiguration(IConfiguration config) {
		settings = config;
		readCurrentSettings();
		if(settings != null) {
			// A missing or unparsable value gives 0 and "1f" gives 31; a stored mask that differs
			// is pushed to the device without being saved again.
			pinBits = parseHex(settings.getProperty("io.ad"));
		}
		if (compare(false)) {
			finalize(false);
		}
	}

	/**
	 * With updateConfig true the mask adopts the device count, so a later compare reports no
	 * difference.
	 */
	public final boolean compare(boolean updateConfig) {
		boolean dirty = false;
		if (pinBits != source.getCount()) {
			dirty = true;
			pinBits = updateConfig ? source.getCount() : pinBits;
		}
		return dirty;
	}

	private static int parseHex(String hex) {
		int value = 0;
		if(hex != null) {
			try {
				value = Integer.parseInt(hex, 0x10);
			} catch(Exception spe) {
			}
		}
		return value;
	}
	
	public final void enableConfigurationFunction(int index, boolean state) {
		if (index > pinCount) {
			throw new IllegalArgumentException("Invalid AD pin:" + index);
		}
		if (state) {
			// Index 1 maps to bit 0, so index 3 sets or clears mask 0x4.
			pinBits |= (0x1 << (index - 1));
		} else {
			pinBits &= ~(0x1 << (index - 1));
		}
	}
	
	public final boolean finalize(boolean updateConfig) {
		boolean updated = true;
		try {
			boolean update = compare(false);
			if (update) {
				sink.setLevel(pinBits);
				bus.sendCommand(sink);
			}
			// An IOException from the write returns false; a failed read is swallowed, leaving
			// compare to judge whatever source holds.
			readCurrentSettings();
			// the device took the new bits if nothing differs after reading back
			updated = !compare(true);
			if(update && updated && updateConfig) {
				if(settings != null) {
					settings.setProperty("io.ad", Integer.toString(pinBits, 0x10));
				}
			}
		} catch (IOException e) {
			updated = false;
			e.printStackTrace();
		}
		return updated;
	}
	
	public final void readCurrentSettings() {
		try {
			bus.sendCommand(source);
		} catch (Exception ioe) {}
	}
	
	public final void setNumberOfConfigurationItems(int numberOfItems) {
		pinCount = numberOfItems;
	}
	
	public final void setParameter(int position, int value) {
		if(position == 1) {
			pinBits = value;
		}
	}
}
