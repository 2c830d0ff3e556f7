package fi.elvelix.cop2;

import fi.elvelix.a11.hw.cop.CopDriver;
import fi.elvelix.wlan.connection.WlanConnection;
import fi.elvelix.ble.BleModule;
import fi.elvelix.ble.BleService;
import fi.elvelix.ble.listener.BleEventRelay;
import fi.elvelix.ble.cop.BleConnection;
import fi.elvelix.ble.cop.BleCopInterfaceImpl;
import fi.elvelix.ble.BleException;
import fi.elvelix.ble.cop.BleSerialConnection;
import fi.elvelix.common.core.at.AtChannel;
import fi.elvelix.common.core.at.AtChannelImpl;
import fi.elvelix.cop.Channel;
import fi.elvelix.common.core.bus.ChannelBase;
import fi.elvelix.cop.Frame;
import fi.elvelix.cop.Packet;
import fi.elvelix.a.a.error.Filter;
import fi.elvelix.gpio.InputOutputPort;
import fi.elvelix.a.a.io.FileStorage;
import fi.elvelix.a.a.io.PropertyTable;
import fi.elvelix.a.a.io.ProviderConfig;
import fi.elvelix.a.a.log.ConsoleLog;
import fi.elvelix.a.a.log.Log;
import fi.elvelix.common.core.log.LogService;
import fi.elvelix.watchdog.Watchdog;
import fi.elvelix.iomgr.IoManagerBase;
import fi.elvelix.iomgr.IoPinApi;
import fi.elvelix.iomgr.IoPinManager;
import fi.elvelix.stream.ConnectionFactory;
import fi.elvelix.stream.PortRegistry;
import fi.elvelix.config.props.PropertyManager;
import fi.elvelix.config.props.PropertyOwner;
import fi.shared.util.ObjectList;
import logging.core.api.base.Logger;

import java.io.IOException;
import java.util.Timer;

/**
 * Lazily builds and caches the modem-side services. Each getter creates its object on first call
 * and returns the same instance afterwards; nothing here is synchronized.
 */
public class CopContext implements ModemContext {

	private Logger logger;
	private CopDriver bus;
	private Logger getLogger() {
		if (logger == null) logger = getDebugLog().asLogger();
		return logger;
	}
	private Watchdog atDispatcher;
	private CopVersion copVersion;
	private IoPinManager ioManager;
	private IoPinApi pinController = null;
	private CopSerialLink sessionHandler;
	private PropertyManager pinRegistry;
	private BleModule bleManager;
	private ObjectList responses = null;
	private Log debugLog;
	public final LogService getDebugLog() {
		if (debugLog == null) {
			debugLog = Log.getInstance();
			try {
				debugLog.addSink(new ConsoleLog(), "SysOut");
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return debugLog;
	}

	public final CopVersion getCopVersion() {
		if (copVersion == null) copVersion = new CopVersion();
		return copVersion;
	}
	
	public final Watchdog getAtDispatcher(boolean start, PropertyTable conf)
	{
		if (atDispatcher == null) {
			// Uses the fields as they are now: if logger, ioManager or bus are still null, the
			// watchdog keeps nulls, since later getters do not update it.
			atDispatcher = new Watchdog(logger, ioManager, new Timer(), bus);
		}

		// The configuration is applied on every call with a non-null table, including on an
		// already existing watchdog.
		if (conf != null) atDispatcher.configure(conf);

		if (start) atDispatcher.start();

		return atDispatcher;
	}

	public final AtChannel getAtChannel(final String prefix) {
		if (responses == null) {
			responses = new ObjectList(3, 1);
		}
		
		// Channels are keyed by the bracketed prefix, so "x" is stored and matched as "[x] ".
		// Asking again for the same prefix returns the cached channel.
		final String pfx = new StringBuffer("[").append(prefix).append("] ").toString();
		for (int i = 0; i < responses.size(); i++) {
			if (((AtChannelImpl)responses.get(i)).prefix.equals(pfx)) {
				return (AtChannel)responses.get(i);
			}
		}
		
		AtChannelImpl channel = new AtChannelImpl(getLogger(), false);
		channel.prefix = pfx;
		responses.add(channel);
		
		return channel;
	}

	public final Filter getGsmSession() {
		if (sessionHandler == null)
			{
				sessionHandler = new CopSerialLink(ProviderConfig
						.createInstance());
				try {
					sessionHandler.setLogger(getAtDispatcher(false, null));
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		return sessionHandler;
	}

	public final Filter attachGsmSession(final Channel bus2) {
		if (sessionHandler == null)
			{
				sessionHandler = new CopSerialLink(ProviderConfig
						.createInstance());
				try {
					sessionHandler.setLogger(getAtDispatcher(false, null));
				} catch (final IOException e) {
					e.printStackTrace();
				}

			}
		
		// The session is registered before bus2 is initialised, so responses arriving during init
		// already have a handler. bus2 must be a CopDriver, or the cast throws ClassCastException.
		CopDriver.onResponse(sessionHandler);

		((CopDriver) bus2).init();

		return sessionHandler;
	}

	public final FileStorage createTransferHandler() {
		return new FileStorage();
	}

	public final Frame createStorage() {
		return new Packet();
	}

	public final Channel getBus() {
		if (bus == null) {
			bus = new CopDriver();
			// Runs only on the first call, together with installing the port factory bound to this
			// driver.
			ChannelBase.processStatus(getLogger());
			PortRegistry.setFactory(new ConnectionFactory(bus));
		}

		return bus;
	}

	public final PropertyOwner getPinRegistry(final String pinSetting) {
		if (pinRegistry == null) pinRegistry = new PropertyManager("Sysw");
		if (pinSetting != null) return pinRegistry.getOwner(pinSetting);

		return pinRegistry;
	}

	/**
	 * getBus must have been called first; otherwise the WLAN connection, pin manager and radio are
	 * built with a null bus.
	 */
	public final InputOutputPort getIoManager() {
		if (ioManager == null) {
			Radio radio;
			WlanConnection wlan = new WlanConnection(bus,
					getPinRegistry("cop"));
			ioManager = new IoPinManager(logger, bus, wlan);
			// The same object serves as both the pin manager and the pin controller, so
			// getPinController returns null until this method has run.
			pinController = ioManager;

			ChannelBase.setService(pinController);
			IoManagerBase.setPinHandler(radio = new Radio(ChannelBase.getSession(), bus, ioManager));
			bus.setConnection(radio);
		}

		return ioManager;
	}

	public final IoPinApi getPinController() {
		return pinController;
	}

	/**
	 * @return BleModule.
	 */
	public final BleService getBleManager()
	{
		if (bleManager == null) {
			BleConnection bleConnection = new BleSerialConnection(bus, logger);
			BleCopInterfaceImpl bleCopInterface = new BleCopInterfaceImpl(bleConnection, logger);
			bleConnection.setListener(bleCopInterface);
			BleEventRelay eventRelay = new BleEventRelay(logger, bleCopInterface, bleConnection, bleConnection);
			bleManager = new BleModule(bleCopInterface, logger, eventRelay);
			// Registered on the bus before init, so if init fails it stays registered and
			// bleManager stays set. Later calls then return the uninitialised module instead of
			// null.
			bus.register("BleManager", bleManager);

			try {
				bleManager.init();
			} catch (BleException e) {
				logger.error("BLE Manager initialization failed!");
				e.printStackTrace();
				return null;
			}
		}
		return bleManager;
	}

	public final ModemHandler createCopCallback() {
		return new CopStartup(this, (byte) 0);
	}

	/**
	 * Returns the raw field, which is null until getLogger has run.
	 */
	static Logger loggerOf(final CopContext context) {
		return context.logger;
	}

}
