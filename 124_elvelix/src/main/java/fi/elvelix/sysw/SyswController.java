package fi.elvelix.sysw;

import fi.elvelix.device.control.BleUpdaterRemover;
import fi.elvelix.device.control.CopState;
import fi.elvelix.device.control.Environment;
import fi.elvelix.device.control.Reporter;
import fi.elvelix.aseries.system.configure.MasterConfiguration;
import fi.elvelix.atcommand.session.AtCommandApi;
import fi.elvelix.atcommand.session.ByteUtils;
import fi.elvelix.accelerometer.OrientationListener;
import fi.elvelix.gpio.FrameLink;
import fi.elvelix.a1.system.cop.commands.ICopPosStatus;
import fi.elvelix.a1.system.event.IEvent;
import fi.elvelix.a1.system.event.IEventListener;
import fi.elvelix.a1.system.event.SimpleEvent;
import fi.elvelix.a1.system.event.SingletonEventDispatcher;
import fi.elvelix.log.LogService;
import fi.elvelix.a1.a.watchdog.Watchdog;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.atcommand.frame.Frame;
import fi.elvelix.protocol.message.InfoRequest;
import fi.elvelix.protocol.message.StringListMessage;
import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.a1.system.utils.IResourceUtil;
import fi.elvelix.file.store.ModemConfig;
import fi.elvelix.file.store.PersistentProperties;
import fi.elvelix.file.store.PropertyList;
import fi.elvelix.a1.system.utils.CallBackIntTimerTask;
import fi.elvelix.file.store.TimeSync;
import fi.elvelix.a11.commands.ValueListCommand;
import fi.elvelix.wlan.control.AccessPointInfo;
import fi.elvelix.a11.can.api.CanEndpoint;
import org.apache.commons.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

/**
 * System controller.
 */

public final class SyswController implements IEventListener {
    private Environment environment;
    /** Singleton. */
    private static SyswController instance = new SyswController();

    /* static state */

    public static final Timer timer = new Timer();
    private static LogService logManager;
    private static ICopDriver copDriver;
    private static IFileUtil fileUtil;
    private static FrameLink ioManager;
    private static AtCommandApi atChannel;
    private static Watchdog watchdog;
    private static CopState hwInfo;
    private static Log log;

    /** Storage location. */
    private static String basePath = ""; // default

    /** IMEI */
    public static Long imei = new Long(0);
    private static boolean initialized;

    private PersistentProperties sysProps;
    private AccessPointInfo wlanManager;
    private boolean releasing = false;

    private SyswController() {
        // The environment is always null here, so it is always loaded by reflection. If that
        // fails, the next line throws a NullPointerException.
        if (this.environment == null)
            try {
                this.environment = (Environment) Class.forName("fi.elvelix.a.a.c.p").newInstance();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        // These fields are static but set by the constructor. The singleton built at class load is
        // what fills them.
        copDriver = this.environment.getCopDriver();
        if (log == null) {
            logManager = this.environment.getLogManager();
            log = logManager.asLogger();
        }
        atChannel = this.environment.getAtManager("AT-SYSW");
        hwInfo = environment.getHwInfoObject();
        fileUtil = environment.getFileUtil();
    }

    public static SyswController getInstance() {
        return instance;
    }

    public static CopState getHwInfo() {
        return hwInfo;
    }

    /**
     * Initializes the module. Does nothing once initialization has completed.
     **/
    public final void startModule(boolean starting) throws IOException, InterruptedException {
        if (initialized)
            return;
        final Reporter initializer = this.environment.getReporter();
        final String configurationName = "cop";
        PropertyList cfg;
        MasterConfiguration configuration;
        try {
            try {
                atChannel.open();
            } catch (IOException ex) {
                log.warn("WD-required AT command resources exhausted, trying to reset!");
                initializer.initiateInternalReset();
                // The resources are cleared before rethrowing. The outer catch then logs the load
                // error and returns with initialized still false, so a later call starts over.
                throw ex;
            }
            // Fixed 3 s pause after opening the AT channel, before the IMEI is read through it.
            Thread.sleep(3000);
            // IMEI
            final Long imeiTmp = initializer.getImei(atChannel);
            imei = imeiTmp;
            Long imeiTemp = imeiTmp;
            // Left-pad to at least 15 digits
            String imei;
            // Repeated "0" prefixes bring the IMEI string to at least 15 characters, so the fixed
            // indexes 13 and 14 used below stay in range. For example, 12345 becomes
            // 000000000012345.
            for (imei = String.valueOf(imeiTemp); imei.length() < 15; imei = "0" + imei) {
            }
            final String zoneModel = imei.substring(14, imei.length());
            final String cop2 = imei.substring(13, 14);
            // The last digit is used as the split position. A digit of 0 gives an empty modelno
            // and the whole string as serial. A longer than 15-character IMEI still reads digit
            // 14, not the final one.
            final String modelno = imei.substring(0, Integer.parseInt(zoneModel));
            final String serial = imei.substring(Integer.parseInt(zoneModel), imei.length());
            (modelno + zoneModel + serial).getBytes();
            // Digit 13 gives the split position the same way, and its range is 0..9, which always
            // stays within the padded length.
            final String sl2 = imei.substring(0, Integer.parseInt(cop2));
            final String sl4 = imei.substring(Integer.parseInt(cop2), imei.length());
            (sl2 + cop2 + sl4).getBytes();
            initializer.checkGsmPlatform(atChannel);
            cfg = PropertyList.fromText(new String(this.readResource("/syswinit.properties")));
            if (logManager != null){
                initializer.prepareLogManager(logManager, cfg, fileUtil);
            }
            // Initialize the IO manager
            if (ioManager == null)
                ioManager = this.environment.getIoManager();
            // Open the saved properties
            this.sysProps = new PersistentProperties(fileUtil, "sysw.prop",
                        new StringBuffer("a:/").append(basePath).toString());
            this.sysProps.reset();
            configuration = (MasterConfiguration) this.environment.createConfiguration(null);
            configuration.setStorage(this.sysProps);
            configuration.addProperties(configurationName, cfg, false);
            configuration.createChildConfiguration(configurationName);
            initializer.runAtCommands(cfg, atChannel);
        } catch (IOException ex) {
            System.err.println("[F] SYSW prop load err.");
            return;
        }
        try {
            ioManager.connect();
        } catch (IOException statex) {
            log.warn("WD-required AT command resources exhausted, trying to reset!");
            initializer.initiateInternalReset();
        }
        // Restore the time deviation stored at the previous shutdown
        TimeSync.update(computeTimeDeviation(this.sysProps), 1);
        // The report is written only when the engine is not ready. Startup is aborted with an
        // IOException only if COM1 is also unavailable.
        if (!copDriver.isInitialized()) {
            final StringBuffer out = initializer.configureCoprocessor(cfg, hwInfo, copDriver, log, this.environment);
            configuration.configureAll();
            ioManager.getIoConfigurationInterface().finalize(false);
            hwInfo.printFeatures(out);
            log.info(out);
            ioManager.runIoRead(ioManager.getIoReadCommand());
            if (!hwInfo.isAvailable()) {
                log.warn("COM1 not available");
                throw new IOException("COM1 not available.");
            }
        }
        watchdog = this.environment.getWatchDog(true, cfg);
        checkRtc();
        copDriver.addEventListener("STs", this);
        // Turn airplane mode off unless prevented by a saved property
        try {
            initializer.processAtResponses(log);
            if (!"true".equals(this.sysProps.getString("airplaneMode_clear_prevent"))) {
                // Local copy
                final AtCommandApi gsm = atChannel;
                boolean result = false;
                // Do we need to clear the airplane mode?
                log.trace("Checking if airplane mode is ON");
                {
                    // The reply is treated as airplane mode when a '4' appears before the first
                    // comma, or anywhere in a reply with no comma (a single value).
                    final String modeQuery = gsm.sendCommand("AT+CFUN?");
                    final int idx = modeQuery.indexOf("4");
                    final int cidx = modeQuery.indexOf(',');
                    if (idx >= 0 && (cidx < 0 || idx < cidx)) {
                        log.trace("Airplane mode is ON");
                        final String modeTest = gsm.sendCommand("AT+CFUN=1,0");
                        if (modeTest.indexOf("OK") >= 0) {
                            log.info("Airplane mode set OFF");
                            result = true;
                        } else {
                            log.warn("Airplane mode setting FAILED:" + modeTest);
                            log.trace("Airplane mode is OFF");
                            result = false;
                        }
                    } else {
                        log.trace("Airplane mode is OFF");
                    }
                }
                log.info("runCops0: " + result);
                // AT+COPS=0 is sent only after airplane mode was actually switched off here. It
                // uses a second AT channel and a separate timer, so init does not wait for it.
                final boolean execCops = result;
                if (execCops) {
                    final AtCommandApi gsmCops = this.environment.getAtManager("AT-SYSW-2");
                    gsmCops.open();
                    final ByteUtils cgCOPS = new ByteUtils(new String[] {"AT+COPS=0"}, gsmCops);
                    cgCOPS.reportResult = true;
                    final Timer tCops = new Timer();
                    // The -1 is passed to CallBackIntTimerTask as given. The task starts at once on its own
                    // Timer thread.
                    tCops.schedule(new CallBackIntTimerTask(cgCOPS, -1), 0);
                    log.info("COPS scheduled, continuing init...");
                }
            }
            initializer.runFinalSettings(copDriver);
        } catch (Exception ex) {
            log.error("IMEI", ex);
        }
        initialized = true;
    }

    /**
     * @return the logging service.
     */
    public static LogService getLogManager() {
        return logManager;
    }

    /**
     * @return the engine.
     */
    public static ICopDriver getCopDriver() {
        return copDriver;
    }

    /**
     * @return the IO manager.
     */
    public static FrameLink getIoManager() {
        return ioManager;
    }

    /**
     * Finalize the resources.
     */
    private static void releaseResources() {
        try {
            Thread.sleep(400);
            atChannel.close();
            timer.cancel();
            logManager.closeSinks();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.out.println("Sysw release. Setting SYSW instance to null.");
        // After this, getInstance returns null. No new instance is created anywhere.
        instance = null;
    }

    /**
     * Cleanup low level services
     * @param outputsOff
     */
    private void shutdownServices(boolean outputsOff){
        watchdog.release();
        this.environment.getModemPins().shutdown(outputsOff);
        // A startModule run after this fetches the IO manager again from the environment.
        ioManager = null;
    }

    /**
     * Releases the system and powers down in the given mode.
     *
     * @param mode
     *            the power state value
     */
    public final synchronized void release(final byte mode, final int peripherals, final int timeMinute) {
        // A repeated call during a release returns at once instead of running a second shutdown.
        // The method is synchronized, so the flag matters only for re-entry from the same thread.
        if (releasing) {
            log.debug("[SYSW] Release called during ongoing release procedure");
            return;
        }
        releasing = true;
        // The printed wakeup time and peripherals are fixed text; timeMinute and peripherals are
        // not used. sendPowerCommand always receives 34 and 0.
        System.out.println("Sysw release. Wakeup time: 0, peripherals: 34, mode: " + mode);
        try {
            this.watchdog.stopWatchdog();
            final long deviation = TimeSync.getOffset();
            try {
                this.sysProps.reset();
                // The shutdown time and current offset are saved here. computeTimeDeviation reads
                // them back at the next startup.
                this.sysProps.put("gsmShutdownTime_ms", Long.toString(System.currentTimeMillis()));
                this.sysProps.put("SystimeDeviation_ms", Long.toString(deviation));
                this.sysProps.setActive(true);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            // Mode 4 returns without calling sendPowerCommand or ^SMSO. It disables the modem pins,
            // flushes the engine and releases resources.
            if (mode == 4) {
                try {
                    this.watchdog.stopWatchdog();
                    try {
                        this.environment.getModemPins().setPinsEnabled(false);
                        copDriver.stop();
                        SyswController.log.info("[SYSW] Shutdown.");
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    releaseResources();
                    shutdownServices(true);
                    return;
                } catch (final Error e) {
                    e.printStackTrace();
                    shutdownServices(true);
                    return;
                }
            }
            // && binds tighter than ||, so model code 7 always takes this branch whatever the
            // mode. Model code 6 takes it only in mode 2.
            if (mode == 2 && ModemConfig.modelCode == 6 || ModemConfig.modelCode == 7) {
                setApplRun(false);
            } else {
                setApplRun(true);
            }
            if (mode == -103) {
                System.out.println("Sysw release. Resetting COP.");
                this.watchdog.resetCoprocessor();
                atChannel.sendCommand("^SMSO");
            }
            sendPowerCommand(34, 0L, mode);
        } catch (final Throwable e) {
            e.printStackTrace();
            this.watchdog.resetCoprocessor();
        }
        try {
            // ^SMSO is sent only for modes 1, 8 and 16. An ERROR reply or an exception leads to
            // retryPowerDown.
            if ((mode == 1 || mode == 8 || mode == 16)) {
                final String smsoResp = this.atChannel.sendCommand("^SMSO");
                if (smsoResp.indexOf("ERROR") >= 0) {
                    System.out.println("Sysw release. Error response for SMSO, retrying.");
                    retryPowerDown(34, 0, mode);
                }
            }
        } catch (final Exception e) {
            System.out.println("Sysw release. Exception in sending SMSO failed, retrying.");
            retryPowerDown(34, 0, mode);
            finalizeState();
            // Clean up
            shutdownServices(true);
        }
        try {
            finalizeState();
            releaseResources();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        // In mode 2 the outputs are kept (outputsOff false); all other modes pass true.
        shutdownServices(mode != 2);
        releasing = false;
    }

    /**
     * Retry power down, first on a new AT channel and then by resetting the coprocessor.
     *
     * @param peripherals
     * @param timeMinute
     * @param mode
     */
    private void retryPowerDown(final int peripherals, final int timeMinute, final byte mode) {
        boolean success = false;
        try {
            final AtCommandApi newGsm = this.environment.getAtManager("new");
            newGsm.open();
            // Gives the newly opened channel 1 s before ^SMSO is sent on it.
            Thread.sleep(1000);
            final String smsoResp = newGsm.sendCommand("^SMSO");
            if (smsoResp.indexOf("OK") >= 0) {
                success = true;
            }
            newGsm.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            log.warn("AT^SMSO failed twice:" + ex);
        }
        // Fallback sequence: toggle APPL_RUN around a coprocessor reset, send a fixed 10-byte
        // frame, wait 1.1 s, reset again, then resend the power command.
        if (!success) {
            try {
                setApplRun(false);
                this.watchdog.resetCoprocessor();
                Thread.sleep(100);
                setApplRun(true);
                final Frame event = new Frame(128, 10);
                event.setData(new byte[] {-128, 16, 0, 32, 0, 0, 0, 0, 0, 120});
                copDriver.sendCommand(event);
                Thread.sleep(1100);
                this.watchdog.resetCoprocessor();
                Thread.sleep(10);
                sendPowerCommand(peripherals, timeMinute, mode);
            } catch (final Exception ex) {
                ex.printStackTrace();
                log.warn("Powerdown fail:" + ex);
            }
        }
    }

    /**
     * Sends the power management command.
     *
     * @param peripherals
     * @param timeMinute
     * @param mode
     */
    private static void sendPowerCommand(final int peripherals, final long timeMinute, final int mode) throws IOException {
        final Frame event = new Frame(128, 10);
        final byte[] data = event.getData();
        // peripherals is stored big-endian in bytes 2..3. For example, 34 gives 0x00 0x22.
        data[2] = (byte) (peripherals >>> 8);
        data[3] = (byte) peripherals;
        // timeMinute is stored big-endian in bytes 4..7, lowest byte last.
        data[7] = (byte) (timeMinute & 0xFF);
        data[6] = (byte) (timeMinute >>> 8 & 0xFF);
        data[5] = (byte) (timeMinute >>> 16 & 0xFF);
        data[4] = (byte) (timeMinute >>> 24 & 0xFF);
        // Byte 1 selects the command for each mode. Other modes leave it at the value getData
        // returned.
        if (mode == 1) {
            data[1] = 27;
        } else if (mode == 2) {
            data[1] = 24;
            data[8] = 7;
            data[9] = 8;
        } else if (mode == 8) {
            data[1] = 26;
        } else if (mode == 16) {
            data[1] = 91;
        } else if (mode == -103) {
            data[1] = 0;
        }
        SyswController.copDriver.sendCommand(event);
    }

    /**
     * Will be called on shutdown
     */
    private static void finalizeState() {
        if (SyswController.copDriver != null) {
            SyswController.atChannel.removeListener((Object)"state");
            SyswController.copDriver.release();
        }
    }

    /**
     * Build an array of bytes from the stream.
     * @param name
     * @return
     * @throws IOException
     */
    private byte[] readResource(final String name) throws IOException {
        int read = 0;
        final InputStream ins = this.getClass().getResourceAsStream(name);
        if (ins == null)
            throw new IOException("N/A:"+name);
        // Reads until the end of the stream, whatever available() reports.
        final ByteArrayOutputStream raw = new ByteArrayOutputStream();
        final byte[] buf = new byte[1024];
        while ((read = ins.read(buf)) != -1) {
            raw.write(buf, 0, read);
        }
        return raw.toByteArray();
    }

    /**
     * Query a list of strings from the engine.
     * @return the string list
     * @throws IOException when there is communication error
     */
    public static String[] queryStrings(final int cmd) throws IOException {
        StringListMessage result = null;
        try {
            result = (StringListMessage) copDriver.sendTwoPhaseReadCommand(new InfoRequest(cmd));
            return result.getStrings();
        } catch (Exception ex) {
            throw new IOException("cause: " + ex);
        }
    }

    /**
     * Retrieve the coprocessor feature bits.
     *
     * @return the feature bits
     */
    public static int getFeatures() {
        return hwInfo.getFeatures();
    }

    /**
     * Retrieve the coprocessor capabilities.
     *
     * @return the capabilities
     */
    public static ValueListCommand getCapabilities() {
        return hwInfo.capabilities;
    }

    /**
     * Requests the RTC time and updates the time deviation.
     */
    private static void checkRtc() {
        try {
            final Frame event = new Frame(135, 7);
            copDriver.sendCommand(event);
            final byte[] data = event.getData();
            // Bytes 2..5 hold the modem time in seconds, converted here to ms. data[6] is passed
            // on to TimeSync.update.
            final long modemTime = Frame.readInt(2, data) * 1000L;
            final long offset = TimeSync.getOffset();
            // A notification is published only when the update is accepted and an offset was
            // already in effect before this check.
            if (TimeSync.update(modemTime - System.currentTimeMillis(), data[6]) && offset != 0L) {
                copDriver.dispatchEvent(new SimpleEvent(4));
            }
        } catch (final Exception ex) {
            SyswController.log.debug("[SYSW] RTC");
        }
    }

    /**
     * Set the APPL_RUN pin using a wrapper.
     *
     * @param newState
     *            the desired state
     */
    private void setApplRun(final boolean newState) {
        try {
            // Inverted for model codes 6 and 7
            this.environment.getModemPins().setPin(ModemConfig.PIN_APPL_RUNNING,
                        (ModemConfig.modelCode != 6 && ModemConfig.modelCode != 7)
                                    ? newState
                                    : !newState);
        } catch (final IOException ex) {
            SyswController.log.error("[SYSW] err:APPL_RUN", ex);
        }
    }

    /**
     * Set the ASC0_CONTROL pin using a wrapper.
     *
     * @param newState
     *            the desired state
     */
    public final void setAsc0Control(final boolean newState) {
        try {
            this.environment.getModemPins().setPin(ModemConfig.PIN_ASC0_CONTROL, newState);
        } catch (final IOException ex) {
            SyswController.log.error("[SYSW] err:ASC0_CONTROL", ex);
        }
    }

    /**
     * Set the WLAN_BOOTMODE_ENABLE pin; the argument is ignored.
     *
     * @param newState
     *            not used
     */
    public final void enableWlanBootMode(final boolean newState) {
        try {
            this.environment.getModemPins().setPin(ModemConfig.PIN_WLAN_BOOTMODE_ENABLE, true);
        } catch (final IOException ex) {
            SyswController.log.error("[SYSW] err: WLAN_BOOTMODE_ENABLE", ex);
        }
    }

    /**
     * Set the WLAN_ENABLE pin to the inverse of the given state.
     *
     * @param newState
     *            the desired state
     */
    public final void setWlanEnable(final boolean newState) {
        try {
            // The flag is written inverted: true clears it.
            this.environment.getModemPins().setPin(ModemConfig.PIN_WLAN_ENABLE, !newState);
        } catch (final IOException ex) {
            SyswController.log.error("[SYSW] err:WLAN_ENABLE", ex);
        }
    }

    /**
     * Clear the WLAN_RESET pin; the argument is ignored.
     *
     * @param newState
     *            not used
     */
    public final void clearWlanReset(final boolean newState) {
        try {
            this.environment.getModemPins().setPin(ModemConfig.PIN_WLAN_RESET, false);
        } catch (final IOException ex) {
            SyswController.log.error("[SYSW] err:WLAN_RESET", ex);
        }
    }

    /**
     * Retrieve the AT control channel object.
     * @return interface
     */
    public static AtCommandApi getAtChannel() {
        return SyswController.atChannel;
    }

    /**
     * Handles status notifications.
     * @param copState the notification
     */
    @Override
    public final void handleEvent(final IEvent copState) {
        // Type 5 notifications with payload version 2 or 3 start a fresh RTC check.
        if (5 == copState.getEventType()) {
            switch (((ICopPosStatus)copState.getDataObject()).getCurrentFix()) {
            case 2:
                checkRtc();
                break;
            case 3:
                checkRtc();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Append the coprocessor version and features to a buffer.
     *
     * @param strings
     *            the buffer to append to
     */
    public static void printFeatures(final StringBuffer strings) {
        hwInfo.printFeatures(strings);
    }

    /**
     * Read the time deviation saved at the previous shutdown.
     *
     * @param settings
     *            the saved properties
     * @return the deviation in milliseconds
     */
    private static long computeTimeDeviation(final PersistentProperties settings) {
        long deviation = 0;
        try {
            settings.reset();
            // Get the previous gsm shutdown time and the systime at that
            // shutdown
            final long shutdownSysTime = settings.getLongOrDefault("gsmShutdownTime_ms", "0");
            // Use the stored deviation only if the shutdown time is set and in the past
            if (shutdownSysTime != 0 && shutdownSysTime < System.currentTimeMillis()) {
                deviation = settings.getLong("SystimeDeviation_ms");
            }
            SyswController.log.trace("[SYSW] time deviation:" + deviation + " stored time:" + shutdownSysTime + " current:"
                        + System.currentTimeMillis());
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return deviation;
    }

    public final CanEndpoint getCanFactory() {
        return this.environment.getCanFactory();
    }

    public final OrientationListener createAccPositionManager(final boolean activePower, final boolean withAccelerometerData, final boolean calculateTilt,
                final IResourceUtil propertyUtil) {
        // activePower, calculateTilt and propertyUtil are ignored. true, true and null are passed in their place.
        return this.environment.getAccPositionManager(true, withAccelerometerData, true, null, fileUtil);
    }

    /**
     * Delete the CoP update report and updater, then start the default processes.
     *
     * @param deleteReport
     *            not used
     * @param deleteUpdater
     *            not used
     */
    public final void deleteReportAndOrUpdater(final boolean deleteReport, final boolean deleteUpdater) {
        final SyswStartupHooks hooks = this.environment.getCopUpdateIdentifiers();
        if (true)
            hooks.delReport();
        if (true)
            hooks.delUpdater();
        // Start default processes
        new BleUpdaterRemover(fileUtil, atChannel, log).start();
    }

    public final AccessPointInfo getWlanManager() {
        // The AccessPointInfo is created once, and only when the capabilities flag is set. Until
        // then this returns null.
        if (getCapabilities().hasFlag() && this.wlanManager == null)
            this.wlanManager = new AccessPointInfo(SingletonEventDispatcher.getInstance(), log);
        return this.wlanManager;
    }
}
