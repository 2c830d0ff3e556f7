/*
 * Steps for bringing up the platform: GSM checks and the IMEI over an AT session, logging setup,
 * configured AT commands and their responses, coprocessor configuration and final settings, and an
 * internal reset. The coprocessor steps declare IOException, so callers must handle bus failures.
 */
package fi.elvelix.device.control;

import org.apache.commons.logging.Log;

import java.io.IOException;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.atcommand.session.AtCommandApi;
import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.a1.system.utils.IProperty;
import fi.elvelix.file.store.PropertyList;
import fi.elvelix.log.LogService;

/**
 * Platform specific initialization steps run by SyswController.
 */
public interface Reporter {

	void checkGsmPlatform(AtCommandApi api);

	long prepareLogManager(LogService logger, PropertyList  atgparams, IFileUtil  store);

	Long getImei(AtCommandApi api);

	void runAtCommands(PropertyList props, AtCommandApi port);

	String processAtResponses(Log logger);

	StringBuffer configureCoprocessor(IProperty copSettings, CopState copState, ICopDriver bus, Log logger, Environment env) throws IOException;

	void runFinalSettings(ICopDriver bus) throws IOException;

	void initiateInternalReset();

}
