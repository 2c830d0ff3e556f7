package fi.elvelix.device.control;

import fi.elvelix.app.device.config.ConfigStore;
import fi.elvelix.io.pins.PinAccess;
import fi.elvelix.a1.a.watchdog.Watchdog;
import fi.elvelix.a11.can.api.CanEndpoint;
import fi.elvelix.atcommand.frame.Connection2;
import fi.elvelix.atcommand.frame.Header;
import fi.elvelix.atcommand.session.AtCommandApi;
import fi.elvelix.a1.sysw.connection.Channel;
import fi.elvelix.file.error.Processor;
import fi.elvelix.file.store.Activatable;
import fi.elvelix.file.store.FileStore;
import fi.elvelix.file.store.PropertyList;
import fi.elvelix.gpio.FrameLink;
import fi.elvelix.log.LogService;
import fi.elvelix.sysw.SyswStartupHooks;

/**
 * Gives access to the shared services: settings, logging, files, connections, watchdog, pins and
 * the CAN endpoint.
 */
public interface Environment {
	abstract Connection2 getSettings();

	abstract LogService getEventQueue();

	abstract AtCommandApi openFile(String path);
	
	abstract CopState getRegistry();

	abstract Processor getScheduler();

	/**
	 * The three flags and two collaborators are passed straight to the implementation, which
	 * decides how they combine.
	 */
	abstract Channel openConnection(boolean persistent, boolean retry,
			boolean secure, Activatable activatable, FileStore finish);

	abstract FileStore getStreams();

	abstract Header getLogger();

	abstract FrameLink getCounters();

	abstract Processor createSession(Connection2 conn);

	abstract Reporter getReporter();

	abstract Watchdog createTask(boolean startTimer, PropertyList cfg);

	abstract SyswStartupHooks getBroker();

	abstract PinAccess getCodecs();

	abstract ConfigStore findResource(String key);

	abstract CanEndpoint getPreferences();

}
