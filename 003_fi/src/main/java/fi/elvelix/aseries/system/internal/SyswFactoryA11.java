/*
 * Builds and caches the A11 system services around one CopV2Driver and wires them together. Many
 * getters create their object on the first call and return the same one afterwards. getFileUtil,
 * createPlainCopCommand, getInitializer and the update-report methods make a new object on each
 * call. Several getters read the driver, logger, hardware info and master configuration fields
 * directly, so getCopDriver, getLogger, getHwInfoObject and createConfiguration must run before
 * getCanFactory, getAccPositionManager, getIoManager, getWatchDog or createBleManager. Feature
 * bits from SyswHwInfo decide whether the CAN status and acceleration managers are built at all.
 */
package fi.elvelix.aseries.system.internal;

import com.galsatia.misc.Watchdog2;

import fi.elvelix.a1.system.CopUpdateReport;
import fi.elvelix.a1.system.ICopUpdateIdentifier;
import fi.elvelix.a1.system.at.AtManager;
import fi.elvelix.a1.system.at.IAtManager;
import fi.elvelix.a1.system.cop.CanStatusManager;
import fi.elvelix.a1.system.cop.CopV1Command;
import fi.elvelix.a1.system.cop.ICanStatusManager;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.cop.ICopV1Command;
import fi.elvelix.a1.system.gps.AccPositionManager;
import fi.elvelix.a1.system.gps.IAccPositionManager;
import fi.elvelix.a1.system.io.IIoManager;
import fi.elvelix.a1.system.logging.DefaultLogManager;
import fi.elvelix.a1.system.logging.ILogManager;
import fi.elvelix.a1.system.logging.SystemOutLogHandler;
import fi.elvelix.a1.system.spi.ISpiConnection;
import fi.elvelix.a1.system.utils.FileUtil;
import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.a1.system.utils.IResourceUtil;
import fi.elvelix.a1.system.utils.Platform;
import fi.elvelix.a1.system.utils.Properties;
import fi.elvelix.a1.system.watchdog.IWatchdog;
import fi.elvelix.a11.system.bluetooth.ble.BleManager;
import fi.elvelix.a11.system.bluetooth.ble.IBleManager;
import fi.elvelix.a11.system.bluetooth.ble.connected.BleConnectedModeManager;
import fi.elvelix.a11.system.bluetooth.ble.hardware.BleCommandInterface;
import fi.elvelix.a11.system.bluetooth.ble.hardware.BleCopInterface;
import fi.elvelix.a11.system.bluetooth.ble.hardware.BleModuleControlException;
import fi.elvelix.a11.system.bluetooth.ble.hardware.IBleCopInterface;
import fi.elvelix.a11.system.can.CanFactoryA11;
import fi.elvelix.a11.system.can.ICanFactory;
import fi.elvelix.a11.system.cop.CopV2Driver;
import fi.elvelix.a11.system.io.factory.CopIoCommandFactoryA11;
import fi.elvelix.a11.system.watchdog.A11Watchdog;
import fi.elvelix.aseries.system.configure.IConfiguration;
import fi.elvelix.aseries.system.configure.MasterConfiguration;
import fi.elvelix.aseries.system.io.IModemPins;
import fi.elvelix.aseries.system.io.IoManagerJava;
import fi.elvelix.aseries.system.serial.CopSerialReservation;
import fi.elvelix.aseries.system.serial.SerialFactoryA11;
import fi.calnovan.collect.ObjectArrayList;

import java.io.IOException;
import java.util.Timer;

import org.apache.commons.logging.Log;

public class SyswFactoryA11 implements ISyswFactory {

    private CopV2Driver m_copDriver;
    private DefaultLogManager m_logManager;
    /**
     * AT managers cached by their bracketed key, so each name maps to one AtManager for the
     * factory's lifetime.
     */
    private ObjectArrayList m_atManagers = null;
    private Log m_log;
    private SyswHwInfo m_hwInfo;
    private SerialSender m_spi;
    private IoManagerJava m_ioManager;
    private IWatchdog m_watchdog;
    private Timer m_timer;
    /**
     * Set only by getIoManager, so getModemPins returns null until that has run.
     */
    private IModemPins modem = null;
    private MasterConfiguration m_masterConfig;
    private CanStatusManager m_canStatusManager;
    private CanFactoryA11 m_canFactory;
    
    private BleManager m_bleManager;

    public ICopDriver getCopDriver() {
        if (m_copDriver == null){
            m_copDriver = new CopV2Driver();
            m_copDriver.setLog(getLogger());
            // Registers a serial port factory bound to this driver at the moment the driver is
            // created, so serial reservations made afterwards go through this driver.
            CopSerialReservation.setSerialPortFactory(new SerialFactoryA11(m_copDriver));
        }
        return m_copDriver;
    }

    public ILogManager getLogManager() {
        if (m_logManager == null){
            m_logManager = DefaultLogManager.getInstance();
            try {
                SystemOutLogHandler sout = new SystemOutLogHandler();
                // If adding the console handler fails, the trace is printed and the manager is
                // still cached and returned without that handler.
                m_logManager.addHandler( sout, "SysOut" );
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return m_logManager;
    }

    public IAtManager getAtManager( final String mName ) {
        if (m_atManagers == null){
            m_atManagers = new ObjectArrayList(3,1);
        }
        // The name is wrapped into the key stored in AtManager.ATM, e.g. "AT-SYSW" becomes
        // "[AT-SYSW] ", and lookups compare against that exact string.
        final String key = "["+mName+"] ";

        for (int i = 0; i < m_atManagers.size(); i++) {
            if (((AtManager) m_atManagers.get(i)).ATM.equals(key)){
                return (IAtManager) m_atManagers.get(i);
            }
        }
        // No manager has this key yet, so a new one is created, tagged with the key and cached for
        // later calls with the same name.
        AtManager am = new AtManager(getLogger(), false);
        am.ATM = key;
        m_atManagers.add(am);
        return am;
    }

    public Log getLogger() {
        if (m_log == null){
            m_log = getLogManager().getLogger();
        }
        return m_log;
    }

    public ICanFactory getCanFactory() {
        if (m_canFactory == null){
            // Uses the driver, logger and master configuration fields as they are now, so
            // getCopDriver, getLogger and createConfiguration must have run first; the factory
            // gets the "can" child configuration.
            m_canFactory = new CanFactoryA11( m_copDriver, m_log , m_masterConfig.createChildConfiguration("can"));
            final Object resourceMonitor = new Object();
            // With feature bit 0x1 a CAN general status process is installed on the driver;
            // getCanStatusManager installs one as well.
            if ((m_hwInfo.getFeatures() & 1) != 0){
                CopCanGeneralStatusEventProcess cops = new CopCanGeneralStatusEventProcess(null, resourceMonitor);
                m_copDriver.setCanGeneralStatusProcess(cops);
            }
        }
        return m_canFactory;
    }

    public ICanStatusManager getCanStatusManager() {
        final SyswHwInfo hwi = m_hwInfo;
        // getHwInfoObject must have been called first, otherwise this throws.
        if (hwi == null)throw new IllegalArgumentException("SyswHwInfo required for creating ICanStatusManager!");
        // Checked before the cache, so without bit 0x1 or 0x4000 every call returns null; features
        // 0x4000 alone is enough to continue.
        if ((hwi.getFeatures() & 1) == 0 && (hwi.getFeatures() & 0x4000) == 0 )
            return null;
        if (m_canStatusManager == null){
            Object resourceMonitor = new Object();
            CanStatusManager.setObjects(m_copDriver, m_copDriver, getLogger(), resourceMonitor);
            CanStatusManager.setSpiGen(hwi.getCopGeneration());
            final int f = hwi.getFeatures();
            // The third flag is also true on an older COP, e.g. generation 1 turns it on even when
            // bit 0x200 is clear.
            CanStatusManager.setFeatures((f & 0x10) != 0, (f & 0x100) != 0, (f & 0x200) != 0 || hwi.getCopGeneration() < 2  );
            // The static setters above configure the shared instance before getInstance hands it
            // out.
            m_canStatusManager = CanStatusManager.getInstance();
            CopCanGeneralStatusEventProcess cops = new CopCanGeneralStatusEventProcess(null, resourceMonitor);
            m_copDriver.setCanGeneralStatusProcess(cops);
        }
        return m_canStatusManager;
    }

    public SyswHwInfo getHwInfoObject() {
        if (m_hwInfo == null){
            m_hwInfo = new SyswHwInfo();
        }
        return m_hwInfo;
    }

    public ISpiConnection getCopInterface() {
    	if(m_spi == null){
    		// m_spi is shared with getAndInitializeCopInterface, so whichever runs first creates
    		// the connection and the other reuses it.
    		m_spi = new SerialSender(Platform.createConnector());
    		try {
    			// The watchdog is fetched without configuration or start; an IOException is only
    			// printed and the connection is still returned.
    			m_spi.setCopWatchdog(getWatchDog(false, null));
    		}catch (IOException iOException) {
    			iOException.printStackTrace();
    		}
    	}
        return m_spi;
    }
    
    public ISpiConnection getAndInitializeCopInterface(ICopDriver copDriver) throws IOException {
    	if(m_spi == null){
    		m_spi = new SerialSender(Platform.createConnector());
    		try {
    			m_spi.setCopWatchdog(getWatchDog(false, null));
    		}catch (IOException iOException) {
    			iOException.printStackTrace();
    		}
    	}
    	
    	((CopV2Driver)copDriver).setSpiConnection(m_spi);
    	((CopV2Driver)copDriver).initialize();
    	
    	return m_spi;
    }
    

    public IAccPositionManager getAccPositionManager( final boolean doReset, final boolean calibrateOpen, final boolean enablePosEvents, IResourceUtil fu, IFileUtil fu2 ) {
        AccPositionManager acc = null;
        // Returns null when the COP generation is below 1 or feature bit 0x20 is missing.
        final int pCapa = m_hwInfo.getCopGeneration();
        if (pCapa >= 1){ /* acc */
            if ((m_hwInfo.getFeatures() & 0x20) != 0){
                AccPositionManager.setObjects(m_log, m_copDriver, fu2);
                acc = AccPositionManager.getInstance();
                acc.setConfiguration( fu );
                // The event timeout and position listener are set on the driver before initialize
                // runs.
                m_copDriver.setEventTimeout(1000);
                m_copDriver.setIPositionListener(acc);
                // If events are requested but bit 0x400 is clear, an error is logged and the
                // manager still initializes, with events turned off.
                if ((m_hwInfo.getFeatures() & 0x400) == 0 && enablePosEvents){
                    m_log.error("[ACC HB-RA] Option not enabled! Orientating but no events.");
                    acc.initialize(doReset, calibrateOpen, false );
                }else {
                    acc.initialize(doReset, calibrateOpen, enablePosEvents );
                }
            }
        }
        return acc;
    }

    public IFileUtil getFileUtil(){
        return new FileUtil();
    }

    public ICopV1Command createPlainCopCommand() {
        return new CopV1Command();
    }

    public IIoManager getIoManager() {
        if (m_ioManager == null){
            // createConfiguration creates the master configuration if needed, so only the driver
            // and logger must exist before this call.
            final CopIoCommandFactoryA11 cop = new CopIoCommandFactoryA11(m_copDriver, createConfiguration("cop"));
            m_ioManager = new IoManagerJava(m_log, m_copDriver, cop);

            modem = m_ioManager;
            m_copDriver.setModemPinManager(modem);
            // One IoChecker is shared by the IO manager and the driver so both see the same
            // checks.
            final IoChecker ioc = new IoChecker(m_copDriver.getStatusObject(), m_copDriver, m_ioManager);
            m_ioManager.setIoChecker(ioc);
            m_copDriver.setIoChecker(ioc);
        }
        return m_ioManager;
    }

    public ISyswInitializer getInitializer() {
        return new SyswInitializerA11();
    }
    private class SyswInitializerA11 extends AbstractSyswInitializer {

        private static final String PRINT_FW = "A11 fw ";
        
        public void runAtCommands( final Properties config, final IAtManager atm ) {
            // Each command counts as successful only if its reply contains "OK"; a failure is
            // logged and the remaining commands still run.
            if (atm.sendAt("^SCFG=\"GPIO/mode/SPI\",\"gpio\"").indexOf("OK") == -1){
                m_log.fatal("COP serial GPIO initialization failed!");
            }
            if (atm.sendAt("^SCFG=\"GPIO/mode/ASC1\",\"std\"").indexOf("OK") == -1){
                m_log.fatal("COP serial port initialization failed!");
            }

            if (atm.sendAt("^SCFG=\"Serial/Interface/Allocation\",\"1\"").indexOf("OK") == -1){
                m_log.fatal("COP serial port initialization failed!");
            }

            if (atm.sendAt("^SCFG=\"Gpio/mode/SYNC\",\"std\"").indexOf("OK") == -1){
                m_log.warn("LED pin initialization failed!");
            }
           
            // The indication command is only sent when the modem type and revision support jamming
            // detection.
            if ( isGsmJammingSupported( atm )) {
                if (atm.sendAt("^SIND=\"lsta\",1,3").indexOf("OK") == -1){
                    m_log.warn("GSM jamming activation failed!");
                }
            }
            
            // The A11 commands run first and the common commands of the superclass run after them.
            super.runAtCommands(config, atm );
        }
        
        protected String getCIDCommand() {
            return "+CCID";
        }
        
        public void initiateInternalReset() {
            try {
                // Starts a Watchdog2 with 10 and blocks this thread for 11000 ms; any exception is
                // printed and the method returns.
                final Watchdog2 wd = new Watchdog2();
                wd.start(10);
                Thread.sleep(11000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        protected void getFw( final Log log ) {
            // Uses the AT helper inherited from AbstractSyswInitializer to log the ATI1 reply.
            log.debug(PRINT_FW+m_atHelper.getAt().sendAt("ATI1"));
        }
        
        /* Revision 00.000.42 on GSM type 6 is treated as not supporting jamming detection */
        public boolean isGsmJammingSupported( final IAtManager m ) {
            boolean supported = false;
            // Only GSM types 5 and 6 are candidates; any other type returns false without sending
            // an AT command.
            if ( Platform.GSM == 5 || Platform.GSM == 6  ) {
                supported = true;
                try {
                    final String r = m.sendAt("ATI1");
                    final String revBegin = "A-REVISION ";
                    // begin points just past the marker text and end is the first newline found
                    // after begin+1; the text between them is the revision.
                    int begin = r.indexOf(revBegin)+revBegin.length();
                    int end = r.indexOf("\n", begin+1);
                    if ( begin > 0 && end > 0 ) {
                        final String revision = r.substring(begin, end);
                        if ( Platform.GSM == 6 && ( revision.indexOf("00.000.42")  >= 0) )
                            supported = false;
                    }
                } catch (Exception e) {
                    // Any failure while querying or parsing, such as a substring error, reports
                    // the feature as unsupported.
                    supported = false;
                }
            }
            return supported;
        }
    }
    
    public IWatchdog getWatchDog( boolean startUp, Properties config ) throws IOException {
        if (m_watchdog == null){
            // Built only once, with the IO manager and driver fields as they are at that moment
            // and its own Timer rather than the one from getTimer.
            m_watchdog = new A11Watchdog(m_log, m_ioManager, new Timer(), m_copDriver);
        }
        // With a non-null config, configure and initialize run on every call, and with startUp,
        // start runs on every call, even when the watchdog already exists.
        if (config != null){
            m_watchdog.configure(config);
            m_watchdog.initialize();
        }
        if (startUp){
            m_watchdog.start();
        }
        return m_watchdog;
    }

    public CopUpdateReport createCopUpdateReport( byte[] data ) {
        return new CopUpdateReport( data, getCopUpdateIdentifiers() );
    }

    public ICopUpdateIdentifier getCopUpdateIdentifiers() {
        // A new identifier is made on each call, but all of them share the "AT-SYSW" AT manager
        // and the factory's timer.
        return new CopUpdateIdentifierA11( getFileUtil(), getAtManager("AT-SYSW"), getTimer() );
    }

    public Timer getTimer() {
        if (m_timer == null) {
            m_timer = new Timer();
        }
        return m_timer;
    }

    public IModemPins getModemPins() {
        return modem;
    }

    public IConfiguration createConfiguration( String scope ) {
        IConfiguration rObj = null;
        if (m_masterConfig == null) {
            m_masterConfig = new MasterConfiguration("Sysw");
        }
        if (scope != null) {
            // Each call returns a child configuration for the scope, and a null scope returns the
            // master configuration itself.
            rObj = m_masterConfig.createChildConfiguration(scope);
        } else {
            rObj = m_masterConfig;
        }
        return rObj;
    }

    /**
     * If initialization fails, the manager's event listener is removed and the manager is not
     * cached, so this call returns null and a later call builds a new manager.
     */
    public IBleManager createBleManager() {
        if (m_bleManager == null) {
            IBleCopInterface copInterface = new BleCopInterface(m_copDriver, m_log);
            BleCommandInterface bleCommandInterface = new BleCommandInterface(copInterface, m_log);
            // The command interface becomes the COP interface's callback before the connected-mode
            // manager is built; the COP interface fills two of that manager's parameters.
            copInterface.setCallback(bleCommandInterface);
            BleConnectedModeManager bleConnectedModeManager = new BleConnectedModeManager(m_log, bleCommandInterface, copInterface, copInterface);
            m_bleManager = new BleManager(bleCommandInterface, m_log, bleConnectedModeManager);
            // The listener is registered under "BleManager", the same key that the failure path
            // removes.
            m_copDriver.addEventListener("BleManager", m_bleManager);
            try {
                m_bleManager.initialize();
            } catch (BleModuleControlException e) {
                m_log.error("BLE Manager initialization failed!");
                e.printStackTrace();
                m_copDriver.removeEventListener("BleManager");
                m_bleManager = null;
                return null;
            }
        }
        return m_bleManager;
    }
}
