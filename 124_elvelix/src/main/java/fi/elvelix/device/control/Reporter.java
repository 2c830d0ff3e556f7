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
 * Builds reports and manages the files they are stored in.
 */
public interface Reporter {

	void resetFile(AtCommandApi file);

	long computeSize(LogService input, PropertyList  query, IFileUtil  store);

	Long lookupLength(AtCommandApi file);

	void storeFile(PropertyList query, AtCommandApi file);

	String formatTag(Log entry);

	/**
	 * Returns a buffer so callers can append to the report.
	 */
	StringBuffer buildReport(IProperty instruction, CopState config, ICopDriver info, Log session, Environment coase) throws IOException;

	void prepareFile(ICopDriver plan) throws IOException;

	void clearAll();

}
