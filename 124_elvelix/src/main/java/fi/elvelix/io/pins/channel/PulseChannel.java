/*
 * Keeps per-channel pulse counter modes plus a reference level and hysteresis in step with the
 * device: settings are read through source, compared, sent through target when different, read
 * back, and stored as decimal io.pulse properties. Each channel mode is 0 for off or 2 for on.
 * setNumberOfConfigurationItems must run before other calls, since it allocates the mode array.
 */
package fi.elvelix.io.pins.channel;

import fi.elvelix.aseries.system.configure.IConfiguration;
import fi.elvelix.aseries.system.cop.interfaces.ICopPulseCounterConfigRead;
import fi.elvelix.device.control.io.ports.PinWriter;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.device.control.Controller;

import java.io.IOException;

public final class PulseChannel implements Controller {
	private int pinCount;
	private int hysteresis;
	private int refLevel;
	private int[] pulses;

	private ICopPulseCounterConfigRead source;
	private PinWriter target;
	private IConfiguration settings;
	private ICopDriver bus;

	public PulseChannel(ICopDriver bus, ICopPulseCounterConfigRead source, PinWriter target) {
		this.bus = bus;
		this.source = source;
		this.target = target;
	}
	
	public final void setConfiguration(IConfiguration config) {
		settings = config;
		readCurrentSettings();
		if(settings != null) {
			for(int i = 0; i < pinCount; i++) {
				int value = parseDecimal(settings.getProperty("io.pulse." + (i + 1)));
				// Any stored value other than 0 enables the channel; a missing or unparsable key
				// parses to -1, so it also becomes 2.
				pulses[i] = value == 0 ? 0 : 2;
			}
			// A missing key gives 0, while a present but unparsable one gives -1.
			refLevel = settings.getProperty("io.pulse.reflevel") == null ? 0 : parseDecimal(settings.getProperty("io.pulse.reflevel"));
			hysteresis = settings.getProperty("io.pulse.hysteresis") == null ? 0 : parseDecimal(settings.getProperty("io.pulse.hysteresis"));
		}
		if (compare(false)) {
			finalize(false);
		}
	}

	public final boolean compare(boolean updateConfig) {
		boolean dirty = false;
		for(int channel = 1; channel <= pinCount; channel++) {
			int state = source.getPcntConfig(channel);
			if(pulses[channel - 1] != state) {
				dirty = true;
				pulses[channel - 1] = updateConfig ? state : pulses[channel - 1];
			}
		}
		// A zero reference level or hysteresis is not compared, so 0 stands for no wanted value.
		if(refLevel != 0 && refLevel != source.getPcntDinReferenceLevel()) {
			dirty = true;
		}
		if(hysteresis != 0 && hysteresis != source.getPcntHysteresis()) {
			dirty = true;
		}
		// With updateConfig true every field takes the device's value, so the fields then mirror
		// the read-back state that finalize saves.
		if(updateConfig) {
			refLevel = source.getPcntDinReferenceLevel();
			hysteresis = source.getPcntHysteresis();
		}
		return dirty;
	}
	
	private static int parseDecimal(String decimal) {
		int value = -1;
		if(decimal != null) {
			try {
				value = Integer.parseInt(decimal);
			} catch(Exception spe) {
			}
		}
		return value;
	}
	
	public final void enableConfigurationFunction(int index, boolean enabled) {
		if(enabled) {
			pulses[index - 1] = 2;
		} else {
			pulses[index - 1] = 0;
		}
	}
	
	public final boolean finalize(boolean updateConfig) {
		boolean updated = true;
		try {
			boolean update = compare(false);
			if (update) {
				// Channels are numbered from 1 on the write; the reference level goes through
				// setPinMode and hysteresis through togglePin in the same command.
				for (int i = 0; i < pulses.length; i++) {
					target.setPinState(i + 1, pulses[i]);
				}
				target.setPinMode(refLevel);
				target.togglePin(hysteresis);
				bus.sendCommand(target);
			}
			readCurrentSettings();
			// the device took the new values if nothing differs after reading back
			updated = !compare(true);
			if(update && updated && updateConfig) {
				if(settings != null) {
					for(int i = 0; i < pinCount; i++) {
						settings.setProperty("io.pulse." + (i + 1), Integer.toString(pulses[i]));
					}
					settings.setProperty("io.pulse.reflevel", Integer.toString(refLevel));
					settings.setProperty("io.pulse.hysteresis", Integer.toString(hysteresis));
				}
			}
		} catch (IOException e) {
			// An IOException from the send gives false; a failed read is swallowed.
			e.printStackTrace();
			updated = false;
		}
		return updated;
	}
	
	public final void readCurrentSettings() {
		try {
			bus.sendCommand(source);
		} catch (Exception ioe) {
		}
	}
	
	public final void setNumberOfConfigurationItems(int numberOfItems) {
		pinCount = numberOfItems;
		pulses = new int[numberOfItems];
	}
	
	public final void setParameter(int position, int value) {
		if(position == 1) {
			refLevel = value;
		} else if(position == 2) {
			hysteresis = value;
		}
	}
}
