/*
 * Steps of modem start-up: identify the modem, start logging, read the IMEI, queue the AT init
 * commands, read the SIM ICCID, init the COP channel and apply final settings, plus an internal
 * reset. In AbstractModem, readSimIccid waits on the list started by initAtCommands, so it must
 * follow it.
 */
package fi.elvelix.cop2;

import fi.elvelix.a1.system.at.IAtManager;
import fi.elvelix.cop.Channel;
import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.a.a.io.PropertyStore;
import fi.elvelix.a.a.io.PropertyTable;

import java.io.IOException;
import fi.elvelix.a1.system.logging.ILogManager;
import org.apache.commons.logging.Log;

public interface  ModemHandler {
	public void identify(IAtManager atport) ;
	public long startLogging(ILogManager log, PropertyTable cfg, IFileUtil sdSlot);
	public  Long getImei(IAtManager aport);
	public void initAtCommands(PropertyTable cfg, IAtManager port);
	public String readSimIccid(Log log);
	public StringBuffer initCop(PropertyStore cfg, CopVersion copVer, Channel port, Log log,ModemContext context) throws IOException;
	public void runFinalSettings(Channel port) throws IOException;
	public void initiateInternalReset();
}
