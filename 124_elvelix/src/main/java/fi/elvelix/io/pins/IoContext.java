/*
 * Supplies the command and reader objects that IoManager hands out; IoManager gives the
 * pulse-counter and AD readers its shared bus first.
 */
package fi.elvelix.io.pins;

import fi.elvelix.device.control.io.ports.ByteHolder;
import fi.elvelix.device.control.io.ports.IoController;
import fi.elvelix.device.control.io.ports.StatusReader;
import fi.elvelix.io.pins.config.PinConfig;

public interface IoContext {
	IoController getIoConfigurationInterface();
	StatusReader getIoReadCommand();
	ByteHolder getOutputWriteCommand();
	PinStatus getPulseCounterReader();
	PinConfig getAdReader(boolean onChange);
	ChannelMode getPowerOutSetter();
}
