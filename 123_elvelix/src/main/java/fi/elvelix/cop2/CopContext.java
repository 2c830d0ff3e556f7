/*
 * Lazily builds and caches the modem-side services: logger, bus driver, watchdog, serial link, pin
 * manager, pin registry, BLE module and AT channels, each made on first request and reused after.
 * getBus has to run before getIoManager, getBleManager and getWatchdog, because they pass the bus
 * field as it stands. The logger field is filled only by getLogger, which getBus and getAtChannel
 * call. getIoManager wires the pin manager and a Radio into CopDriver's static state and the bus.
 * getInitializer hands this context to CopStartup, which reads the logger back through loggerOf.
 */
package fi.elvelix.cop2;

import fi.elvelix.cop.cache.CopDriver;
import fi.elvelix.wlan.connection.WlanConnection;
import fi.elvelix.ble.BleModule;
import fi.elvelix.ble.BleService;
import fi.elvelix.ble.listener.BleEventRelay;
import fi.elvelix.ble.cop.BleConnection;
import fi.elvelix.ble.cop.BleCopInterfaceImpl;
import fi.elvelix.ble.BleException;
import fi.elvelix.ble.cop.BleSerialConnection;
import fi.elvelix.a1.system.at.IAtManager;
import fi.elvelix.a1.system.at.AtManager;
import fi.elvelix.cop.Channel;
import fi.elvelix.cop.Frame;
import fi.elvelix.cop.Packet;
import fi.elvelix.a.a.error.Filter;
import fi.elvelix.gpio.InputOutputPort;
import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.a.a.io.PropertyTable;
import fi.elvelix.a.a.io.ProviderConfig;
import fi.elvelix.a1.system.logging.SystemOutLogHandler;
import fi.elvelix.a1.system.logging.DefaultLogManager;
import fi.elvelix.a1.system.utils.FileUtil;
import fi.elvelix.a1.system.logging.ILogManager;
import fi.elvelix.watchdog.Watchdog;
import fi.elvelix.iomgr.IoManagerBase;
import fi.elvelix.iomgr.IoPinApi;
import fi.elvelix.iomgr.IoPinManager;
import fi.elvelix.stream.ConnectionFactory;
import fi.elvelix.stream.PortRegistry;
import fi.elvelix.config.props.PropertyManager;
import fi.elvelix.config.props.PropertyOwner;
import fi.calnovan.collect.ObjectArrayList;
import org.apache.commons.logging.Log;

import java.io.IOException;
import java.util.Timer;

public class CopContext implements ModemContext {

	private Log logger;
	private CopDriver bus;
	/**
	 * Creates the logger on first use; other members read the logger field directly, so they see
	 * null until this has run.
	 */
	private Log getLogger() {
		if (logger == null) logger = getLogManager().getLogger();
		return logger;
	}
	private Watchdog watchdog;
	private CopVersion copVersion;
	private IoPinManager ioManager;
	private IoPinApi pinController = null;
	private CopSerialLink copInterface;
	private PropertyManager pinRegistry;
	private BleModule bleManager;
	private ObjectArrayList atManagers = null;
	private DefaultLogManager logManager;
	/**
	 * Takes the shared DefaultLogManager once and attaches a stdout handler named SysOut; if
	 * adding the handler fails, the error is printed and the manager is still returned.
	 */
	public final ILogManager getLogManager() {
		if (logManager == null) {
			logManager = DefaultLogManager.getInstance();
			try {
				logManager.addHandler(new SystemOutLogHandler(), "SysOut");
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return logManager;
	}

	public final CopVersion getCopVersion() {
		if (copVersion == null) copVersion = new CopVersion();
		return copVersion;
	}
	
	/**
	 * The watchdog is built once from the current logger, ioManager and bus fields; a non-null
	 * conf is applied on every call, and so is start when start is true.
	 */
	public final Watchdog getWatchdog(boolean start, PropertyTable conf) throws IOException
	{
		if (watchdog == null) {
			watchdog = new Watchdog(logger, ioManager, new Timer(), bus);
		}

		if (conf != null) watchdog.configure(conf);

		if (start) watchdog.start();

		return watchdog;
	}

	/**
	 * One AtManager per prefix, keyed by its bracketed form: prefix main becomes "[main] ", and a
	 * later call with main finds that entry by linear scan instead of creating another.
	 */
	public final IAtManager getAtChannel(final String prefix) {
		if (atManagers == null) {
			atManagers = new ObjectArrayList(3, 1);
		}
		
		final String pfx = new StringBuffer("[").append(prefix).append("] ").toString();
		for (int i = 0; i < atManagers.size(); i++) {
			if (((AtManager)atManagers.get(i)).ATM.equals(pfx)) {
				return (IAtManager)atManagers.get(i);
			}
		}
		
		AtManager channel = new AtManager(getLogger(), false);
		channel.ATM = pfx;
		atManagers.add(channel);
		
		return channel;
	}

	/**
	 * The link is created once and given the watchdog unstarted; if that throws, the error is
	 * printed and the link is kept without a watchdog.
	 */
	public final Filter getCopInterface() {
		if (copInterface == null)
			{
				copInterface = new CopSerialLink(ProviderConfig
						.createInstance());
				try {
					copInterface.setCopWatchdog(getWatchdog(false, null));
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		return copInterface;
	}

	public final Filter getAndInitializeCopInterface(final Channel copDriver) throws IOException {
		if (copInterface == null)
			{
				copInterface = new CopSerialLink(ProviderConfig
						.createInstance());
				try {
					copInterface.setCopWatchdog(getWatchdog(false, null));
				} catch (final IOException e) {
					e.printStackTrace();
				}

			}
		
		// The session is registered before copDriver is initialised, so responses arriving during init
		// already have a handler. copDriver must be a CopDriver, or the cast throws ClassCastException.
		CopDriver.registerConnection(copInterface);

		((CopDriver) copDriver).init();

		return copInterface;
	}

	public final IFileUtil getFileUtil() {
		return new FileUtil();
	}

	public final Frame createPlainCopCommand() {
		return new Packet();
	}

	/**
	 * Created once: the driver's static log is set and a ConnectionFactory built on it is
	 * installed into PortRegistry.
	 */
	public final Channel getBus() {
		if (bus == null) {
			bus = new CopDriver();
			CopDriver.setLog(getLogger());
			PortRegistry.setFactory(new ConnectionFactory(bus));
		}

		return bus;
	}

	/**
	 * A null pinSetting returns the whole manager; any other value returns that name's owner from
	 * the same manager.
	 */
	public final PropertyOwner getPinRegistry(final String pinSetting) {
		if (pinRegistry == null) pinRegistry = new PropertyManager("Sysw");
		if (pinSetting != null) return pinRegistry.getOwner(pinSetting);

		return pinRegistry;
	}

	/**
	 * Built once: a WlanConnection over the bus serves as the pin manager's IoContext, the manager
	 * becomes CopDriver's device, and a Radio becomes both IoManagerBase's static pin handler and
	 * the bus I/O.
	 */
	public final InputOutputPort getIoManager() {
		if (ioManager == null) {
			Radio radio;
			WlanConnection wlan = new WlanConnection(bus,
					getPinRegistry("cop"));
			ioManager = new IoPinManager(logger, bus, wlan);
			pinController = ioManager;

			CopDriver.setDevice(pinController);
			IoManagerBase.setPinHandler(radio = new Radio(CopDriver.getStatusObject(), bus, ioManager));
			bus.setIo(radio);
		}

		return ioManager;
	}

	/**
	 * Null until getIoManager has run, then the same object as ioManager.
	 */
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
			// Registered on the bus before init. If init fails, it is taken off the bus and
			// bleManager is cleared, so later calls build and register a new module.
			bus.addListener("BleManager", bleManager);

			try {
				bleManager.init();
			} catch (BleException e) {
				logger.error("BLE Manager initialization failed!");
				e.printStackTrace();
				bus.removeListener("BleManager");
				bleManager = null;
				return null;
			}
		}
		return bleManager;
	}

	/**
	 * A new CopStartup on each call; the byte only selects the package-visible constructor.
	 */
	public final ModemHandler getInitializer() {
		return new CopStartup(this, (byte) 0);
	}

	/**
	 * Reads the field without getLogger's lazy creation, so this is null if getLogger has not yet
	 * run.
	 */
	static Log loggerOf(final CopContext context) {
		return context.logger;
	}

}
