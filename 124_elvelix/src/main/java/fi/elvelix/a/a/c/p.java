package fi.elvelix.a.a.c;

import com.galsatia.misc.Watchdog2;
import fi.elvelix.a1.a.watchdog.Watchdog;
import fi.elvelix.a1.system.cop.CopV1Driver;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.cop.ICopV1Command;
import fi.elvelix.a1.system.spi.ISpiConnection;
import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.a1.system.utils.IResourceUtil;
import fi.elvelix.a1.system.utils.Platform;
import fi.elvelix.a11.can.api.CanEndpoint;
import fi.elvelix.a11.can.core.CanFactory;
import fi.elvelix.a11.device.io.session.DeviceSession;
import fi.elvelix.accelerometer.Accelerometer;
import fi.elvelix.accelerometer.OrientationListener;
import fi.elvelix.aseries.system.configure.IConfiguration;
import fi.elvelix.aseries.system.internal.SyswFactoryA11;
import fi.elvelix.atcommand.session.AtCommandApi;
import fi.elvelix.atcommand.session.AtCommandManager;
import fi.elvelix.device.control.CopLoaderSetup;
import fi.elvelix.device.control.CopState;
import fi.elvelix.device.control.Environment;
import fi.elvelix.device.control.ModemInitializer;
import fi.elvelix.device.control.Reporter;
import fi.elvelix.device.control.StateController;
import fi.elvelix.file.store.ModemConfig;
import fi.elvelix.file.store.PropertyList;
import fi.elvelix.gpio.FrameLink;
import fi.elvelix.io.pins.IoManager;
import fi.elvelix.io.pins.PinAccess;
import fi.elvelix.io.pins.PinManager;
import fi.elvelix.log.AppLogger;
import fi.elvelix.log.ConsoleSink;
import fi.elvelix.log.LogService;
import fi.elvelix.sysw.SyswStartupHooks;
import org.apache.commons.logging.Log;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The environment SyswController loads by this name: the A11 unit's services, the coprocessor
 * driver and its serial link taken from the platform factory, the rest from this application's
 * own log, AT, pin, watchdog, CAN and acceleration classes.
 */
public class p implements Environment {

	private final SyswFactoryA11 factory = new SyswFactoryA11();

	private final AppLogger log = AppLogger.getInstance();

	private final Hashtable atChannels = new Hashtable();

	private CopState hwInfo;

	private PinManager pins;

	private Watchdog watchdog;

	private CanFactory can;

	public p() {
		// Every message this environment logs also goes to the console, through a sink registered
		// as "SysOut".
		log.addSink(new ConsoleSink(), "SysOut");
	}

	public ICopDriver getCopDriver() {
		// The factory's driver must be a CopV1Driver, or this cast throws ClassCastException. Each
		// call sets the log on the driver again.
		CopV1Driver driver = (CopV1Driver) factory.getCopDriver();
		driver.setLog(log);
		return driver;
	}

	public LogService getLogManager() {
		return log;
	}

	public AtCommandApi getAtManager(String name) {
		// There is one AT manager per name, so later calls with the same name get the same
		// manager. Hashtable refuses a null name with a NullPointerException.
		AtCommandManager at = (AtCommandManager) atChannels.get(name);
		if (at == null) {
			at = new AtCommandManager(log, false);
			// Marks this channel's log lines; for example, "AT-SYSW" gives "[AT-SYSW] ".
			at.logPrefix = "[" + name + "] ";
			atChannels.put(name, at);
		}
		return at;
	}

	public CopState getHwInfoObject() {
		if (hwInfo == null) {
			hwInfo = new CopState();
		}
		return hwInfo;
	}

	public ISpiConnection getCopInterface() {
		return factory.getCopInterface();
	}

	/**
	 * @return the accelerometer, or null when the coprocessor has no acceleration sensor
	 */
	public OrientationListener getAccPositionManager(boolean reset, boolean calibrate, boolean events,
			IResourceUtil settings, IFileUtil files) {
		// Bit 0x20 of the features is the one printFeatures reports as "ACC sensor". Callers must
		// handle the null returned without it.
		if ((getHwInfoObject().getFeatures() & 0x20) == 0) {
			return null;
		}
		Accelerometer.load(log, getCopDriver(), files);
		Accelerometer acc = Accelerometer.getInstance();
		// Settings are loaded before initialize runs.
		acc.loadSettings(settings);
		acc.initialize(reset, calibrate, events);
		return acc;
	}

	public IFileUtil getFileUtil() {
		return factory.getFileUtil();
	}

	public ICopV1Command createPlainCopCommand() {
		return factory.createPlainCopCommand();
	}

	/**
	 * The pins and IO, created on the first call. Their IO state is the driver's status object,
	 * which the driver's IO checker updates on each IO event of the coprocessor.
	 */
	public FrameLink getIoManager() {
		if (pins == null) {
			factory.getIoManager();
			// Created only once. The IO checker is installed after the pin manager exists, because
			// the checker is built from it.
			pins = new PinManager(log, getCopDriver(), new DeviceSession(getCopDriver(), createConfiguration("cop")));
			IoManager.setIoChecker(new StateController(getCopDriver().getStatusObject(), getCopDriver(), pins));
		}
		return pins;
	}

	/**
	 * Opens the coprocessor's serial link, its interrupt on the module pin the model gives it.
	 */
	public ISpiConnection getAndInitializeCopInterface(ICopDriver conn) {
		try {
			((CopV1Driver) conn).setModemPinManager(pins);
			// The interrupt pin is copied to the platform before the link is opened.
			Platform.PIN_EVENT_INT = ModemConfig.PIN_EVENT_INT;
			return factory.getAndInitializeCopInterface(conn);
		} catch (IOException e) {
			// Failure is only logged, and the caller gets null instead of an exception.
			log.error("COP init error:" + e);
			return null;
		}
	}

	public Reporter getReporter() {
		// Each call builds a new reporter.
		return new ModemInitializer() {
			protected String getCIDCommand() {
				return "+CCID";
			}

			protected void reportResult(Log logger) {
				logger.debug("A11 fw " + atPort.api.sendCommand("ATI1"));
			}

			public void runFinalSettings(ICopDriver driver) throws IOException {
				driver.readGeneralStatus();
			}

			/**
			 * Resets the module: its watchdog is left to run out.
			 */
			public void initiateInternalReset() {
				try {
					// The watchdog is started and never fed. If no reset comes within the 11 s
					// sleep, the method returns, and any exception is only printed.
					new Watchdog2().start(10);
					Thread.sleep(11000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	public Watchdog getWatchDog(boolean startTimer, PropertyList cfg) {
		// There is one watchdog per environment. A non-null cfg is applied on every call, and
		// startTimer starts it again on every call.
		if (watchdog == null) {
			watchdog = new Watchdog(log, getModemPins(), null, getCopDriver());
		}
		if (cfg != null) {
			watchdog.configure(cfg);
		}
		if (startTimer) {
			watchdog.start();
		}
		return watchdog;
	}

	public SyswStartupHooks getCopUpdateIdentifiers() {
		return new CopLoaderSetup(getFileUtil(), getAtManager("AT-SYSW"), factory.getTimer());
	}

	public PinAccess getModemPins() {
		// Creates the pin manager on first use.
		return (PinAccess) getIoManager();
	}

	public IConfiguration createConfiguration(String key) {
		return factory.createConfiguration(key);
	}

	public CanEndpoint getCanFactory() {
		// Created once, from the "can" configuration.
		if (can == null) {
			can = new CanFactory(getCopDriver(), log, createConfiguration("can"));
		}
		return can;
	}
}
