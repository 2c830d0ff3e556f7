/*
 * Supplies the status reader and flag checker that IoManagerBase forwards.
 */
package fi.elvelix.iomgr;

import fi.elvelix.modem.command.ByteStatusReader;
import fi.elvelix.modem.command.FlagChecker;

public interface IoContext {

	ByteStatusReader getStatus();

	FlagChecker getConfig();

}
