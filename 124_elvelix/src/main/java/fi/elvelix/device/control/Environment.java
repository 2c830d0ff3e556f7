package fi.elvelix.device.control;

import fi.elvelix.accelerometer.OrientationListener;
import fi.elvelix.a1.system.cop.ICopV1Command;
import fi.elvelix.a1.system.spi.ISpiConnection;
import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.a1.system.utils.IResourceUtil;
import fi.elvelix.aseries.system.configure.IConfiguration;
import fi.elvelix.io.pins.PinAccess;
import fi.elvelix.a1.a.watchdog.Watchdog;
import fi.elvelix.a11.can.api.CanEndpoint;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.atcommand.session.AtCommandApi;
import fi.elvelix.file.store.PropertyList;
import fi.elvelix.gpio.FrameLink;
import fi.elvelix.log.LogService;
import fi.elvelix.sysw.SyswStartupHooks;

/**
 * Gives access to the shared services: settings, logging, files, connections, watchdog, pins and
 * the CAN endpoint.
 */
public interface Environment {
	abstract ICopDriver getSettings();

	abstract LogService getEventQueue();

	abstract AtCommandApi openFile(String path);
	
	abstract CopState getRegistry();

	abstract ISpiConnection getScheduler();

	/**
	 * The three flags and two collaborators are passed straight to the implementation, which
	 * decides how they combine.
	 */
	abstract OrientationListener openConnection(boolean persistent, boolean retry,
			boolean secure, IResourceUtil activatable, IFileUtil finish);

	abstract IFileUtil getStreams();

	abstract ICopV1Command getLogger();

	abstract FrameLink getCounters();

	abstract ISpiConnection createSession(ICopDriver conn);

	abstract Reporter getReporter();

	abstract Watchdog createTask(boolean startTimer, PropertyList cfg);

	abstract SyswStartupHooks getBroker();

	abstract PinAccess getCodecs();

	abstract IConfiguration findResource(String key);

	abstract CanEndpoint getPreferences();

}
