package fi.elvelix.io.pins;

import fi.elvelix.a11.commands.PulseCounterMessage;
import fi.elvelix.a1.system.cop.ICopDriver;

import java.io.IOException;

/**
 * Channels are numbered from 1, so getValue(1) reads values[0]. readAllCounters replaces the
 * values array with the totals from the message it sends.
 */
public class PinStatus {
	public ICopDriver bus;
	public long[] values;
	public boolean[] flags;

	public PinStatus() {
		values = new long[2];
		flags = new boolean[] {false, false};
	}
	
	public void setBus(ICopDriver bus) {
		this.bus = bus;
	}
	
	public long getValue(int i) {
		return values[i - 1];
	}
	
	public void readAllCounters() throws IOException {
		PulseCounterMessage message = new PulseCounterMessage();
		for(int i = 0; i < flags.length; i++) {
			message.setPulseEnabled(i + 1, flags[i]);
		}
		bus.sendCommand(message);
		message.getRateValues();
		values = message.getTotalValues();
		message.getCountValues();
	}
}
