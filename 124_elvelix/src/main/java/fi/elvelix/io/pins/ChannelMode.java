package fi.elvelix.io.pins;

import fi.elvelix.a11.commands.PowerOutputMessage;
import fi.elvelix.atcommand.frame.Connection2;

/**
 * Sends a power output message each time the mode is set: passive is 0xc0 and active is 0x80.
 */
public class ChannelMode {
	public Connection2 bus;
	public PowerOutputMessage setting;

	public ChannelMode(Connection2 bus) {
		this.bus = bus;
	}
	
	public void setMode(boolean passive) {
		setting = new PowerOutputMessage();
		int mode = passive ? 0xc0 : 0x80;
		setting.setOutputState(mode);
		bus.send(setting);
	}
}
