/*
 * Service locator for the device runtime. It hands out the coprocessor driver and its SPI
 * interface, logging, AT command sessions looked up by name, hardware and orientation services,
 * file access, watchdog, modem pins, CAN and configuration objects. Several getters need inputs:
 * flags plus resource and file utilities for the orientation listener, a start flag and property
 * list for the watchdog, and a driver for the initialized coprocessor interface.
 */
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

public interface Environment {
	abstract ICopDriver getCopDriver();

	abstract LogService getLogManager();

	abstract AtCommandApi getAtManager(String name);
	
	abstract CopState getHwInfoObject();

	abstract ISpiConnection getCopInterface();

	abstract OrientationListener getAccPositionManager(boolean reset, boolean calibrate,
			boolean events, IResourceUtil settings, IFileUtil files);

	abstract IFileUtil getFileUtil();

	abstract ICopV1Command createPlainCopCommand();

	abstract FrameLink getIoManager();

	abstract ISpiConnection getAndInitializeCopInterface(ICopDriver conn);

	abstract Reporter getReporter();

	abstract Watchdog getWatchDog(boolean startTimer, PropertyList cfg);

	abstract SyswStartupHooks getCopUpdateIdentifiers();

	abstract PinAccess getModemPins();

	abstract IConfiguration createConfiguration(String key);

	abstract CanEndpoint getCanFactory();

}
