package fi.elvelix.device.control;

import lib.log.core.api.Log;
import fi.elvelix.atcommand.frame.Connection2;
import fi.elvelix.atcommand.session.AtCommandApi;
import fi.elvelix.file.store.FileStore;
import fi.elvelix.file.store.KeyValueStore;
import fi.elvelix.file.store.PropertyList;
import fi.elvelix.log.LogService;

/**
 * Builds reports and manages the files they are stored in.
 */
public interface Reporter {

	void resetFile(AtCommandApi file);

	long computeSize(LogService input, PropertyList  query, FileStore  store);

	Long lookupLength(AtCommandApi file);

	void storeFile(PropertyList query, AtCommandApi file);

	String formatTag(Log entry);

	/**
	 * Returns a buffer so callers can append to the report.
	 */
	StringBuffer buildReport(KeyValueStore instruction, CopState config, Connection2 info, Log session, Environment coase);

	void prepareFile(Connection2 plan);

	void clearAll();

}
