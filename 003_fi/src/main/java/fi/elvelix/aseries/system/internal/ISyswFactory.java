package fi.elvelix.aseries.system.internal;

import fi.elvelix.a1.system.CopUpdateReport;
import fi.elvelix.a1.system.ICopUpdateIdentifier;
import fi.elvelix.a1.system.at.IAtManager;
import fi.elvelix.a1.system.cop.ICanStatusManager;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.cop.ICopV1Command;
import fi.elvelix.a1.system.gps.IAccPositionManager;
import fi.elvelix.a1.system.io.IIoManager;
import fi.elvelix.a1.system.logging.ILogManager;
import fi.elvelix.a1.system.spi.ISpiConnection;
import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.a1.system.utils.IResourceUtil;
import fi.elvelix.a1.system.utils.Properties;
import fi.elvelix.a1.system.watchdog.IWatchdog;
import fi.elvelix.a11.system.bluetooth.ble.IBleManager;
import fi.elvelix.a11.system.can.ICanFactory;
import fi.elvelix.aseries.system.configure.IConfiguration;
import fi.elvelix.aseries.system.io.IModemPins;

import java.io.IOException;

import org.apache.commons.logging.Log;

/**
 * The System Software Factory which creates platform dependable objects.
 * Contains stuff that can be (partly) shared among SW instances available in the system.
 */
public interface ISyswFactory
{
    /**
     * Get the cop driver
     * @return
     */
    public ICopDriver getCopDriver();
    
    /**
     * Get the system log manager
     * @return
     */
    public ILogManager getLogManager();
    
    /**
     * Get the base system logger
     * @return
     */
    public Log getLogger();
    
    /**
     * Get an instance of an AT Manager
     * @param name
     * @return
     */
    public IAtManager getAtManager(String name);

    /**
     * Get a can status manager
     * @return
     */
    public ICanStatusManager getCanStatusManager();

    /**
     * Get the hardware information from the initialized platform
     * @return
     */
    public SyswHwInfo getHwInfoObject();

    /**
     * Get the device interface
     * @return
     */
    public ISpiConnection getCopInterface();

    /**
     * Get an manager of the acc/gps position data
     * @return
     */
    public IAccPositionManager getAccPositionManager(boolean startAcc, boolean startGps, boolean start,
                                                     IResourceUtil resUtil, IFileUtil fileUtil);
    
    /**
     * Get fileutil
     * @return
     */
    public IFileUtil getFileUtil();
    
    /**
     * Create a cop command
     * @return
     */
    public ICopV1Command createPlainCopCommand();

    /**
     * Get the ioManager
     * @return
     */
    public IIoManager getIoManager();
    
    /**
     * Get initialized com connection if the CopDriver needs it
     * @return
     * @throws IOException if initialize fails
     */
    public ISpiConnection getAndInitializeCopInterface(ICopDriver copdriver) throws IOException;
    
    /**
     * Get the initializer for the sysw (the init code is platform specific)
     * @return
     */
    public ISyswInitializer getInitializer();
    
    /**
     * Get Watch dog
     * @param startDog
     * @param prop
     * @return Watchdog if platform supports it or null if not
     * @throws IOException
     */
    public IWatchdog getWatchDog(boolean startDog, Properties prop) throws IOException;
    
    /**
     * Returns an implementation of ICopUpdateIdentifier
     * The data used for identifying the files used for updating the CoP SW
     * @return
     */
    public ICopUpdateIdentifier getCopUpdateIdentifiers();
    
    /**
     * Returns BLE Manager.
     * @return
     */
    public IBleManager createBleManager();

    /**
     * creates CopUpdateReport instance
     * @param report
     * @return CopUpdateReport
     */
    public CopUpdateReport createCopUpdateReport(byte[] report);

	/**
	 * Get modem pins
	 * @return
	 */
	public IModemPins getModemPins();

	/**
	 * Create a configuration
	 * @param confFilePath
	 * @return
	 */
	public IConfiguration createConfiguration(String confFilePath);

    /**
     * Get the factory for creating Can objects
     * @return
     */
    public ICanFactory getCanFactory();
}
