/*
 * Supplies a modem handler with its devices and services: the COP bus and interface, AT channels,
 * logging, file access, IO ports, watchdog, BLE and pin control. In AbstractModem.initCop,
 * getAndInitializeCopInterface is called first, then createPlainCopCommand for the raw cop.N
 * frames, and later getCopInterface. The channel connection is switched only when the second
 * filter is a different object.
 */
package fi.elvelix.cop2;

import fi.elvelix.config.props.PropertyOwner;
import fi.elvelix.iomgr.IoPinApi;
import fi.elvelix.ble.BleService;
import fi.elvelix.a1.system.at.IAtManager;
import fi.elvelix.cop.Channel;
import fi.elvelix.cop.Frame;
import fi.elvelix.a.a.error.Filter;
import fi.elvelix.gpio.InputOutputPort;
import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.a.a.io.PropertyTable;
import fi.elvelix.a1.system.logging.ILogManager;
import fi.elvelix.watchdog.Watchdog;

import java.io.IOException;

public interface ModemContext {
    
    public Channel getBus();
    
    public ILogManager getLogManager();
    public IAtManager getAtChannel(String prefix);
    public CopVersion getCopVersion();
    public Filter getCopInterface();
    public IFileUtil getFileUtil();
    public Frame createPlainCopCommand();
    public InputOutputPort getIoManager();
    /**
     * The returned filter is compared by identity with getCopInterface in initCop.
     */
    public Filter getAndInitializeCopInterface(Channel cport) throws IOException;
    public ModemHandler getInitializer();
    /**
     * The start flag and the configuration table are passed through, and setup failures surface as
     * IOException.
     */
    public Watchdog getWatchdog(boolean start,PropertyTable conf) throws IOException;
    public BleService getBleManager();
    public IoPinApi getPinController();
    public PropertyOwner getPinRegistry(String pinSetting);
    
}
