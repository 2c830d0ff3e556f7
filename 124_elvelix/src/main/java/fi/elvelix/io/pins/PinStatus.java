package fi.elvelix.io.pins;

import fi.elvelix.a11.commands.PulseCounterMessage;
import fi.elvelix.atcommand.frame.Connection2;

/**
 * Channels are numbered from 1, so getValue(1) reads values[0]. sync replaces the values array
 * with the totals from the message it sends.
 */
public class PinStatus {
	public Connection2 bus;
	public long[] values;
	public boolean[] flags;

	public PinStatus() {
		values = new long[2];
		flags = new boolean[] {false, false};
	}
	
	public void setBus(Connection2 bus) {
		this.bus = bus;
	}
	
	public long getValue(int i) {
		return values[i - 1];
	}
	
	public void sync() {
		PulseCounterMessage settings = new PulseCounterMessage();
		for(int i = 0; i < flags.length; i++) {
			settings.setPulseEnabled(i + 1, flags[i]);
		}
		bus.send(settings);
		settings.getRateValues();
		values = settings.getTotalValues();
		settings.getCountValues();
	}
}
