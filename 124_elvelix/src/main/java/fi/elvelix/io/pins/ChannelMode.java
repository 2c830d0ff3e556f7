package fi.elvelix.io.pins;

import fi.elvelix.a11.commands.PowerOutputMessage;
import fi.elvelix.a1.system.cop.ICopDriver;

import java.io.IOException;

/**
 * Sends a power output message each time the state is set: on is 0xc0 and off is 0x80.
 */
public class ChannelMode {
	public ICopDriver bus;
	public PowerOutputMessage setting;

	public ChannelMode(ICopDriver bus) {
		this.bus = bus;
	}
	
	public void setPowerOutState(boolean state) throws IOException {
		setting = new PowerOutputMessage();
		int mode = state ? 0xc0 : 0x80;
		setting.setOutputState(mode);
		bus.sendCommand(setting);
	}
}
