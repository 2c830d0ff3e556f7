/*
 * Brings the WLAN module up and down over the COM0 serial line and keeps its state flags.
 * initialize routes the multiplexer and control pins to the module, opens the port and the AT
 * command sender, and starts the reader thread. It then checks the AT interface with
 * initAtInterface, making at most three attempts; on success it starts the watchdog and dispatches
 * event 58. deinitialize undoes these steps and dispatches event 59 when the module had been
 * initialized. initialize, deinitialize and hardReset do their work under one static lock.
 */
package fi.elvelix.wlan.control;

import org.apache.commons.logging.Log;
import fi.elvelix.sysw.SyswController;
import fi.elvelix.a1.system.event.IEventDispatcher;
import fi.elvelix.a1.system.event.SimpleEvent;
import fi.elvelix.a11.system.wlan.WlanAtCommandSender;
import fi.elvelix.file.store.ModemConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.CommConnection;
import javax.microedition.io.Connector;

public final class WlanModuleController {
    
    /**
     * Static, so every controller instance shares it; Java monitors are reentrant, which lets
     * initialize call deinitialize and hardReset call both while holding it.
     */
    private static final Object SYNC_LOCK = new Object();
    
    private CommConnection m_port;
    private InputStream m_input;
    private OutputStream m_output;
    private WlanAtCommandSender m_sender;
    private WlanModuleLink m_link;
    private Log m_logger;
    private WlanReaderThread m_reader;
    private WlanWatchdog m_watchdog;
    private IEventDispatcher m_eventSink;

    /**
     * These flags are volatile because isInitialized and isInitializing read them without taking
     * SYNC_LOCK.
     */
    private volatile boolean m_initialized = false;
    private volatile boolean m_busy = false;
    private volatile boolean m_initializing = false;
    /**
     * deinitialize sets this before waiting for SYNC_LOCK, so a running initialize and pingModule
     * can see it; initialize clears it on entry, so only a cancel made during a run has any
     * effect.
     */
    private volatile boolean m_cancelled = false;
    
    private String m_fwVersion;
    private String m_macAddress;
    private boolean m_limitedAp = false;
    

    private SyswController mSysw;
    /**
     * Standard constructor for WLAN Module control.
     * 
     * @param link
     *            Module link.
     * @param logger
     *            logger instance.
     * @param mSysw
     *            used to reset module.
     * @param queue
     *            event dispatcher.
     */
    public WlanModuleController(WlanModuleLink link, Log logger,
            SyswController mSysw, IEventDispatcher queue) {
        m_link = link;
        m_logger = logger;
        this.mSysw = mSysw;
        m_eventSink = queue;
        // The watchdog is also created in initialize, because deinitialize drops this reference.
        m_watchdog =  new WlanWatchdog(m_link, m_logger);
    }
    /**
     * Initialize the WLAN module. 1st part of the flow.
     */
    public void initialize() {
        // The whole bring-up, including every retry and its sleeps, holds the lock, so other calls
        // to initialize, deinitialize or hardReset wait until it ends.
        synchronized (SYNC_LOCK) {
            m_initializing = true;
            m_cancelled = false;
            try {
                // A second call after success only logs; only deinitialize clears m_initialized.
                if(!m_initialized) {
                    int counter = 0;
                    int attempts = 0;
                    boolean success;
                    // Each pass repeats the full pin and port setup, because deinitialize has
                    // already torn down any failed pass.
                    do {
                        m_logger.info("[WLAN] Initializing WLAN module...");
                        m_logger.debug("[WLAN] Setting MUX");
                        // Pin order before the port opens: the multiplexer is handed to the WLAN
                        // side (deinitialize's setAsc0Control(true) hands it back), then boot mode
                        // off, reset off and enable high.
                        mSysw.setAsc0Control(false);
                        // Disable bootmode pin
                        m_logger.debug("[WLAN] Disabling WLAN bootmode enable");
                        mSysw.enableWlanBootMode(false);
                        int modelCode = ModemConfig.modelCode;
                        m_logger.debug("[WLAN] Setting WLAN reset off");
                        mSysw.clearWlanReset(false);
                        // Enable pins
                        m_logger.debug("[WLAN] Setting WLAN_EN up");
                        mSysw.setWlanEnable(true);
                        m_logger.debug("[WLAN] Opening COM0 port...");
                        //Open connection for AT commands
                        m_port = (CommConnection) Connector
                        .open("comm:COM0;baudrate=921600;bitsperchar=8;parity=none;stopbits=1;autocts=off");
                        m_logger.debug("[WLAN] Opening streams...");
                        // Open streams
                        m_input = m_port.openInputStream();
                        m_output = m_port.openOutputStream();
                        // Open AT command interface
                        m_sender = new WlanAtCommandSender();
                        m_sender.setStreams(m_input, m_output, true);
                        m_link.setSender(m_sender);
                        //Start main reader Thread
                        
                        if (m_reader == null){
                            m_reader = new WlanReaderThread(m_link,m_logger, m_input);
                            m_reader.start();
                        }
                        //Wait for remote end to be up
                        Thread.sleep(500);                
                        success = initAtInterface();
                        // Failure trace: attempts becomes 1 and then 2, each followed by a 5 s
                        // pause; the third failure makes it 3, which exceeds 2 and throws, so at
                        // most three passes run.
                        if(!success){
                            m_logger.error("[WLAN] WLAN module initialization failed, de-initializing...");
                            //de-initialize in this case
                            deinitialize(false);
                            attempts++;
                            if(attempts>2){
                                throw new IOException("WLAN module AT interface could not be initialized!");
                            }
                            m_logger.warn("[WLAN] Retrying module initialization...");
                            Thread.sleep(5000);
                        }
                    } while(!success && !m_cancelled);
                    if(!m_cancelled){
                        // deinitialize sets the watchdog to null, so after any shutdown a new
                        // instance is built here.
                        if (m_watchdog == null) {
                            m_watchdog = new WlanWatchdog(m_link, m_logger);
                        }
                        if(!m_watchdog.isRunning()){
                            //Only (re-)start if it is not running
                            m_watchdog.start();
                            m_logger.debug("[WLAN] WLAN module WD started");
                        }
                        m_initialized = true;
                        m_logger.info("[WLAN] WLAN module initialized!");
                        
                        // Event 58 is dispatched only after m_initialized is true, so listeners
                        // that query isInitialized see the new state.
                        m_eventSink.dispatchEvent(new SimpleEvent(58));
                    } else {
                        m_logger.warn("[WLAN] WLAN module initialization canceled!");
                    }
                } else {
                    m_logger.info("[WLAN] WLAN module already initialized!");
                }
            } catch (Exception ex) {
                // Every failure, including the retry limit and an interrupted sleep, reaches the
                // caller as an IOException thrown through throwUnchecked, even though initialize
                // declares no checked exception.
                throw throwUnchecked(new IOException("[WLAN] Failed to initialize WLAN module! "
                        + ex));
            } finally {
                // Cleared on every exit path, so isInitializing does not stay true after an
                // exception.
                m_initializing = false;
            }
        }
    }
    /**
     * De-initialize WLAN module.
     * 
     * @return true if successful, false otherwise.
     */
    public boolean shutdown() {
        // Returns false only when deinitialize catches an exception outside its inner try blocks.
        return deinitialize(false);
    }
    /**
     * De-initialze WLAN module.
     * 
     * @param hardReset
     *            unused.
     * @return true if succesfull, false otherwise.
     */
    private boolean deinitialize(boolean hardReset) {
        // Set before waiting for the lock, so an initialize holding SYNC_LOCK on another thread
        // sees it in its retry loop or in pingModule and stops.
        m_cancelled = true;
        synchronized (SYNC_LOCK) {
        try {
            m_logger.info("[WLAN] De-initializing WLAN module...");
           // The old watchdog thread is shut down and interrupted, and the reference is set to
           // null so that initialize builds a new one.
           if(m_watchdog != null){
               m_watchdog.shutdown();
               m_watchdog.interrupt();
               m_watchdog = null;
                m_logger.debug("[WLAN] WLAN module WD stopped");
           }
           // Link disconnect and deactivate are tried only for an initialized module; their
           // IOExceptions are swallowed, so the pin and port teardown below still runs.
           if (m_initialized) {
           try {
               m_link.disconnect();
            } catch (IOException e) {
                // Ignored, proceed with de-initialization
            }
            try {
                m_link.deactivate();
            } catch (IOException e) {
                // Ignored, proceed with de-initialization
            }
           }
            
            // Marks the transition for isInitializing; the finally block clears it.
            m_initializing = true;
            m_link.setMode(0);
            
            m_link.release();
            // Return multiplexer from WLAN mode
            m_logger.debug("[WLAN] Setting MUX to COM1");
            mSysw.setAsc0Control(true);
            
            // Remove power from enable pins
            m_logger.debug("[WLAN] Setting WLAN_EN down");
            mSysw.setWlanEnable(false);
                        
            // The reader is shut down and joined before the sender and port are released; a
            // failure here is only logged, so the release steps still run.
            try {
                if(m_reader != null){
                    // Terminate main reader
                    m_logger.debug("[WLAN] Stopping reader Thread");
                    m_reader.shutdown();
                    m_reader.join();
                    m_reader = null;
                }
            } catch (Exception exx) {
                m_logger.warn("[WLAN] Stopping reader Thread failed!");
            }
            
            // Close streams and connection
            try {
                // The sender is released first, then the stream references and the port; an
                // exception here logs a warning and skips the remaining closes in this block.
                if(m_sender != null){
                    //Release AT command sender
                    m_logger.debug("[WLAN] Releasing AT command sender");
                    m_sender.release();
                    m_sender = null;
                }
                if (m_port != null) {
                    m_input = null;
                    m_output = null;
                    m_logger.debug("[WLAN] Closing serial connection");
                    m_port.close();
                    m_port = null;
                }
            } catch (Exception ex) {
                m_logger.warn("[WLAN] Closing ASC0 connection failed!");
            }
            m_logger.info("[WLAN] WLAN module de-initialized!");
        } catch (Exception ex) {
            m_logger
                    .error("[WLAN] Failed to de-initialize WLAN module, " + ex.getMessage());
            ex.printStackTrace();
            // Returns false, but the finally block still runs and resets the flags.
            return false;
        } finally {
            m_initializing = false;
            m_cancelled = false;
            // Event 59 is dispatched only on the change from initialized to off, so a deinitialize
            // after a failed init pass, or a repeated shutdown, sends nothing.
            if (m_initialized) {
                m_initialized = false;
                m_logger
                        .debug("[WLAN] Dispatching EVENT_TYPE_WLAN_MODULE_OFF!");
                m_eventSink
                        .dispatchEvent(new SimpleEvent(59));
            }
        }
        return true;
        }
    }
    /**
     * Initialize AT command interface. This is the 2nd init method of the flow.
     * Checks that the module responds, sets AT&R1, enables BDATA responses and
     * fetches the firmware version as well as the module MAC address.
     * 
     * @throws InterruptedException
     */
    private boolean initAtInterface() throws InterruptedException {
        m_logger.info("Initializing WLAN AT interface...");
        // AT commands are sent only after ATE0 has been answered with OK.
        boolean start = pingModule();
        if (!start) {
            m_logger
                    .error("WLAN AT interface could not be initialized, no response from WLAN module!");
            return false;
        }
        try {
            //Handshake passed, begin sending AT commands
            String resp = m_link.sendCommand("AT&R1");
            // Each reply must contain OK and no ERROR; any failure throws into the catch below, so
            // the method returns false instead of throwing.
            if (resp.indexOf("OK") < 0 || resp.indexOf("ERROR") >= 0) {
                throw new IOException("Init AT command error! Resp: " + resp);
            }
            //Enable BDATA responses
            resp = m_link.sendCommand("AT+BDATA=1");
            if (resp.indexOf("OK") < 0 || resp.indexOf("ERROR") >= 0) {
                throw new IOException("Init AT command error! Resp: " + resp);
            }
            resp = m_link.sendCommand("AT+VER=??");
            if (resp.indexOf("OK") < 0 || resp.indexOf("ERROR") >= 0) {
                throw new IOException("WLAN FW version query failed! Resp: "
                        + resp);
            }
            // Get firmware version
           m_fwVersion = resp.substring(0, resp.indexOf("OK")).trim();
            System.out.println("FW version: " + m_fwVersion);
            
            resp = m_link.sendCommand("AT+NMAC=?");
            if (resp.indexOf("OK") < 0 || resp.indexOf("ERROR") >= 0) {
                throw new IOException("WLAN MAC query failed! Resp: "
                        + resp);
            }
            // The MAC address is taken the same way as the version, from the text before OK.
            m_macAddress = resp.substring(0, resp.indexOf("OK")).trim();
            m_logger.info("[WLAN] Own MAC: " + m_macAddress);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        m_logger.info("WLAN AT interface initialized!");
        return true;
    }
    /**
     * Ping the module to check whether it is up or not.
     * 
     * @return true if up, false otherwise.
     * @throws InterruptedException
     */
    private boolean pingModule() throws InterruptedException {
        boolean started = false;
        // At most three ATE0 tries, with a 500 ms pause after each one that fails or throws, so an
        // unresponsive module costs about 1.5 s plus command time.
        for (int i = 0; i < 3; i++) {
            try {
                String resp = m_link.sendCommand("ATE0");
                if (resp.indexOf("OK") >= 0) {
                    started = true;
                    break;
                }
                // Cancellation is checked only after a reply without OK; a thrown IOException
                // skips this check and goes straight to the pause.
                if (m_cancelled) {
                    m_logger
                            .error("Initialization of WLAN AT interface cancelled!");
                    break;
                }
            } catch (IOException ex) {
                // Ignore
            }
            Thread.sleep(500);
        }
        return started;
    }
    /**
     * Is module in transition (initializing or deinitializing).
     * 
     * @return true while initializing or de-initializing.
     */
    public boolean isInitializing() {
        // Read without the lock; true while initialize or deinitialize is running.
        return m_initializing;
    }
    /**
     * Is module initialized and ready for use.
     * 
     * @return true when initialized.
     */
    public boolean isInitialized() {
        return m_initialized;
    }
    /**
     * De-initialize and then initialize again. Use carefully, mostly only at
     * tern ons from off mode.
     */
    public void hardReset() {
        synchronized (SYNC_LOCK) {
            m_logger.warn("[WLAN] Making a hard reset to module!");
                // If the link is already releasing, the reset returns without touching the module.
                if (m_link.isReleasing()) {
                    // Cannot proceed
                    m_logger
                            .warn("[WLAN] Already releasing, not going to make a hard reset to module!");
                    return;
                } else {
                    // deinitialize, a 3 s pause and then initialize all run inside SYNC_LOCK; an
                    // IOException from initialize propagates out of hardReset unchecked.
                    deinitialize(false);
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    initialize();

                }
        }
    }
    /**
     * Returns the WD instance.
     * 
     * @return the watchdog instance.
     */
    public WlanWatchdog getWatchdog() {
        // Null after deinitialize until initialize next completes without being cancelled.
        return m_watchdog;
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException and the cast is erased, so the
        // checked exception is thrown as it is; the RuntimeException return type only lets callers
        // write throw throwUnchecked(...).
        throw (T) thrown;
    }
    
}
