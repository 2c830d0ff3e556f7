package fi.elvelix.cop2;

import fi.elvelix.platform.core.at.AtChannel;
import fi.elvelix.cop.Channel;
import fi.elvelix.a.a.io.FileStorage;
import fi.elvelix.a.a.io.PropertyStore;
import fi.elvelix.a.a.io.PropertyTable;
import fi.elvelix.platform.core.log.LogManager;
import util.log.api.core.Logger;

/**
 * Modem startup steps; readSimIccid depends on initAtCommands having run.
 */
public interface  ModemHandler {
	public void identify(AtChannel atport) ;
	public long startLogging(LogManager log, PropertyTable cfg, FileStorage sdSlot);
	public  Long readCopStatus(AtChannel astatus);
	public void initAtCommands(PropertyTable cfg, AtChannel port);
	public String readSimIccid(Logger log);
	public StringBuffer initCop(PropertyStore cfg, CopVersion copVer, Channel port, Logger log,ModemContext context);
	public void flushAtPort(Channel port);
	public void shutdown();
}
