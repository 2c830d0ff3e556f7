package fi.elvelix.aseries.system.internal;

import fi.elvelix.a1.system.at.IAtManager;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.logging.ILogManager;
import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.a1.system.utils.IProperty;
import fi.elvelix.a1.system.utils.Properties;

import java.io.IOException;

import org.apache.commons.logging.Log;

/**
 * Platform specific initialization methods
 */
public interface ISyswInitializer
{
    /**
     * This method checks what the device is that we are using
     * @param atManager 
     */
    public void checkGsmPlatform(IAtManager atManager);
    
    /**
     * check if supported
     * @param atManager
     * @return
     */
    public boolean isGsmJammingSupported(IAtManager atManager);
    
    /**
     * Check last reset time and return the current reset counter
     * @param logMgr 
     * @param props 
     * @param file 
     * @return
     */
    public long prepareLogManager(ILogManager logMgr, Properties props, IFileUtil file);
    
    /**
     * Get imei from modem. Note! CopDriver must be started if this is to succeed on some platforms. 
     * @param mgr 
     * @return
     */
    public Long getImei(IAtManager mgr);
    
    /**
     * Runs all at commands for this media (blocking method)
     * @param props
     * @param atManager
     */
    public void runAtCommands(Properties props, IAtManager atManager);

    /**
     * Process the at responses (after thread has closed)
     * @param log
     * @return
     */
    public String processAtResponses(Log log);

    /**
     * Start a configuration command.
     * The actual configuration commands should be in the console param "configurationCommands"
     * Returns a buffer containing the configuration commands to be sent to the COP.
     * If null is returned, no config was made
     * @param console
     * @param hwInfo
     * @param copDriver
     * @param log
     * @param swFactory
     * @return
     * @throws IOException 
     */
    public StringBuffer configureCoprocessor(IProperty console, SyswHwInfo hwInfo, ICopDriver copDriver, Log log, ISyswFactory swFactory) throws IOException;
    
    /**
     * Method for running platform specific stuff after all (media and COP-mode) initialization is done
     * @param copDriver 
     * @throws IOException 
     */
    public void runFinalSettings(ICopDriver copDriver) throws IOException;
    
    /**
     * <p>This is a confusing name for an esoteric function!</p>
     * <p>
     * The method is called if all initialization was successful, the reset count was not reached, but there is a
     * need for a new startup anyway. A good example is the coploader. It runs at startup and when finished it will
     * try to finish the SyswInitiliazer.initialize() method by doing a new reset.
     * It is important to know that this method is called _within_ the SyswInitialize.initialize method.
     * Be sure about what you do here!
     * </p>
     */
    public void initiateInternalReset();

}
