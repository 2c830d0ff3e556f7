/*
 * Wires the I/O objects for one device connection. The constructor builds an AD channel and a
 * pulse channel from the connection and their command objects. It wraps both, together with table
 * commands, in one IoController, and creates a ChannelMode on the same connection. The accessors
 * for output writes, I/O reads and pulse readers return a fresh object on each call. The
 * controller, the channel mode and the default PinConfig are shared.
 */
package fi.elvelix.a11.device.io.session;

import fi.elvelix.aseries.system.configure.IConfiguration;
import fi.elvelix.device.control.io.ports.ByteHolder;
import fi.elvelix.device.control.io.ports.IoController;
import fi.elvelix.device.control.io.ports.StatusReader;
import fi.elvelix.a11.commands.BitmaskCommand;
import fi.elvelix.a11.commands.ConfigTableMessage;
import fi.elvelix.a11.commands.OutputStatusCommand;
import fi.elvelix.a11.commands.ParameterListMessage;
import fi.elvelix.a11.commands.PowerOutputMessage;
import fi.elvelix.a11.commands.SetBitmaskCommand;
import fi.elvelix.a11.commands.TableCommand;
import fi.elvelix.a11.commands.TableWriteCommand;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.io.pins.ChannelMode;
import fi.elvelix.io.pins.IoContext;
import fi.elvelix.io.pins.PinStatus;
import fi.elvelix.io.pins.channel.AdChannel;
import fi.elvelix.io.pins.channel.PulseChannel;
import fi.elvelix.io.pins.config.PinConfig;

public final class DeviceSession implements IoContext {

	private IConfiguration store;

	private PinConfig pinConfig;

	private IoController controller;

	private ChannelMode channelMode;

	public DeviceSession(ICopDriver connection, IConfiguration store) {
		super();
		AdChannel adChannel = new AdChannel(connection, new BitmaskCommand(), new SetBitmaskCommand());
		PulseChannel pulseChannel = new PulseChannel(connection, new ConfigTableMessage(), new ParameterListMessage());
		this.controller = new IoController(connection, new TableCommand(), new TableWriteCommand(), adChannel, pulseChannel);
		this.store = store;
		this.channelMode = new ChannelMode(connection);
	}

	public final ByteHolder getOutputWriteCommand() {
		return new PowerOutputMessage();
	}

	public final StatusReader getIoReadCommand() {
		return new OutputStatusCommand();
	}

	public final IoController getIoConfigurationInterface() {
		// The stored configuration is applied on the first call only and then dropped, so later
		// calls return the controller without reapplying it. A null store means nothing is
		// applied.
		if (this.store != null) {
			this.controller.setConfiguration(this.store);
			this.store = null;
		}
		return this.controller;
	}

	public final PinConfig getAdReader(boolean create) {
		// With create set to true, a new PinConfig comes back on each call and the cached one is
		// left untouched. With false, the cached one is created on first use and then reused.
		if (create) {
			return createPinConfig();
		}
		if (this.pinConfig == null) {
			this.pinConfig = createPinConfig();
		}
		return this.pinConfig;
	}

	private static PinConfig createPinConfig() {
		return new PinConfig();
	}

	public final PinStatus getPulseCounterReader() {
		return new PinStatus();
	}

	public final ChannelMode getPowerOutSetter() {
		return this.channelMode;
	}
}
