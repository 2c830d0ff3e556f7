/*
 * Serves as the I/O context for one channel. The constructor assembles an IoConfig from message
 * objects: an analog input config with digital-input and output-control messages, and a pulse
 * config with a value table and a parameter block request. getStatus returns a fresh IoStatus on
 * every call.
 */
package fi.elvelix.wlan.connection;

import fi.elvelix.cop.Channel;
import fi.elvelix.cop.cache.message.ConfigMessage;
import fi.elvelix.cop.cache.message.DigitalInputs;
import fi.elvelix.cop.cache.message.IoStatus;
import fi.elvelix.cop.cache.message.OutputControl;
import fi.elvelix.cop.cache.message.ParameterBlockRequest;
import fi.elvelix.cop.cache.message.TableMessage;
import fi.elvelix.cop.cache.message.ValueTable;
import fi.elvelix.config.props.IoConfig;
import fi.elvelix.config.props.PropertyOwner;
import fi.elvelix.io.config.AnalogInputConfig;
import fi.elvelix.io.config.PulseConfig;
import fi.elvelix.iomgr.IoContext;
import fi.elvelix.iomgr.IoPinConfig;
import fi.elvelix.modem.command.ByteStatusReader;
import fi.elvelix.modem.command.FlagChecker;

public final class WlanConnection implements IoContext {
	private IoConfig config;
	private PropertyOwner owner;

	public WlanConnection(Channel chan, PropertyOwner owner) {
		AnalogInputConfig aicall = new AnalogInputConfig(chan, new DigitalInputs(), new OutputControl());
		PulseConfig picall = new PulseConfig(chan, new ValueTable(), new ParameterBlockRequest());
		config = new IoConfig(chan, new TableMessage(), new ConfigMessage(), aicall, picall);
		this.owner = owner;
		new IoPinConfig(chan);
	}

	public final ByteStatusReader getStatus() {
		return new IoStatus();
	}

	public final FlagChecker getConfig() {
		// The owner is attached on the first getConfig call only and is then cleared, so later
		// calls return the same config without attaching again. With a null owner nothing is
		// attached.
		if (owner != null) {
			config.attach(owner);
			owner = null;
		}
		return config;
	}
}
