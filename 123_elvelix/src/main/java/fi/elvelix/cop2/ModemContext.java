package fi.elvelix.cop2;

import fi.elvelix.config.props.PropertyOwner;
import fi.elvelix.iomgr.IoPinApi;
import fi.elvelix.ble.BleService;
import fi.elvelix.platform.core.at.AtChannel;
import fi.elvelix.cop.Channel;
import fi.elvelix.cop.Frame;
import fi.elvelix.a.a.error.Filter;
import fi.elvelix.gpio.InputOutputPort;
import fi.elvelix.a.a.io.FileStorage;
import fi.elvelix.a.a.io.PropertyTable;
import fi.elvelix.platform.core.log.LogManager;
import fi.elvelix.watchdog.Watchdog;

/**
 * Access point for channels, storage, IO, BLE, watchdog and the handlers used by the modem code.
 */
public interface ModemContext {
    
    public Channel getChannel();
    
    public LogManager getLogger();
    public AtChannel getAtChannel(String str);
    public CopVersion getCopVersion();
    public Filter getFilter();
    public FileStorage getStorage();
    public Frame getFrame();
    public InputOutputPort getIoPort();
    /**
     * The returned filter is compared by identity with getFilter in initCop.
     */
    public Filter attachFilter(Channel cport);
    public ModemHandler getHandler();
    public Watchdog createWatchdog(boolean restart,PropertyTable props);
    public BleService getBleService();
    public IoPinApi getIoPinApi();
    public PropertyOwner getOwner(String className);
    
}
