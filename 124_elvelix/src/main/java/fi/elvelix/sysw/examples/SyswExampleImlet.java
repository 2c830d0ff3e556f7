/*
 * Runs a demonstration of the platform's device services. The MIDlet lifecycle methods start a
 * single worker thread whose run() brings the platform up, registers listeners, sends a one-time
 * series of configuration commands to the device driver, and opens serial, CAN, IO, WLAN, SMS and
 * accelerometer services. It then loops every few seconds, polling sensors, the modem, the clock
 * and the analog inputs, and writing the results to the logger, the serial ports and the CAN
 * ports. Timer tasks and the event callbacks run on other threads and share the driver, the logger
 * and the ready flag with that loop. destroyApp() and shutdown() stop the loop by clearing running
 * and interrupting the worker thread.
 */
package fi.elvelix.sysw.examples;

import fi.elvelix.device.control.io.ports.IoController;
import org.apache.commons.logging.Log;
import fi.elvelix.device.control.CopState;
import fi.elvelix.io.pins.PinStatus;
import fi.elvelix.io.pins.config.PinConfig;
import fi.elvelix.sysw.SyswController;
import fi.elvelix.a1.system.event.IEvent;
import fi.elvelix.a1.system.event.IEventListener;
import fi.elvelix.a1.system.event.SingletonEventDispatcher;
import fi.elvelix.accelerometer.OrientationListener;
import fi.elvelix.accelerometer.SampleData;
import fi.elvelix.accelerometer.SampleHandler;
import fi.elvelix.gpio.FrameData;
import fi.elvelix.gpio.FrameLink;
import fi.elvelix.a1.system.utils.IConnector;
import fi.elvelix.file.store.ModemConfig;
import fi.elvelix.file.store.NetworkMonitor;
import fi.elvelix.file.store.TimeSync;
import fi.elvelix.a1.system.utils.Iso8601FormatUtil;
import fi.elvelix.atcommand.session.AtCommandApi;
import fi.elvelix.atcommand.session.UrcListener;
import fi.bluepoint.utils.HexUtils;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.cop.ICopCommand;
import fi.elvelix.a1.system.cop.commands.ICopGeneralStatus;
import fi.elvelix.protocol.message.CounterMessage;
import fi.elvelix.protocol.message.DeviceInfo;
import fi.elvelix.protocol.message.FlagCommand;
import fi.elvelix.protocol.message.LevelCommand;
import fi.elvelix.protocol.message.ParsedMessage;
import fi.elvelix.protocol.message.ResetCommand;
import fi.elvelix.protocol.message.SensorStatus;
import fi.elvelix.protocol.message.StatisticsMessage;
import fi.elvelix.protocol.message.TimingConfig;
import fi.elvelix.a11.can.core.CanBus;
import fi.elvelix.a11.can.core.CanConfigFlags;
import fi.elvelix.a11.can.core.CanController;
import fi.elvelix.a11.can.core.CanFactory;
import fi.elvelix.a11.can.core.CanFrame;
import fi.elvelix.a11.can.core.CanMessageElementImpl;
import fi.elvelix.a11.a.b.frame.Frame;
import fi.elvelix.a11.a.b.frame.FrameView;
import fi.elvelix.wlan.control.AccessPointInfo;
import fi.elvelix.wlan.control.WlanContext;
import fi.elvelix.wlan.control.WlanStatusSource;
import fi.elvelix.a1.examples.sms.AbstractSender;
import fi.elvelix.a1.examples.sms.SmsService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.CommConnection;
import javax.microedition.midlet.MIDlet;

/**
 * SYSW example application
 * 
 * This example uses many APIs of A1 SYSW interfaces. It shows how to use these APIs.
 * 
 *          This example demonstrates usage of existing functionalities of SDK.
 *          This example doesn't serve any operational purpose but mainly
 *          purpose in here is to give imlet developers a taste of SDK
 *          features and functionalities.
 * 
 *          Example loops through SDK basic functions and prints results to
 *          system logger or to serial port. For example, in this app RTC, AD
 *          converter and serial ports etc. basic functionalities are handled.
 */
public class SyswExampleImlet extends MIDlet implements SampleHandler, Runnable {
    /**
     * Platform entry point assigned in run(); destroyApp() and shutdown() also use it to release
     * the module, so they rely on run() having set it.
     */
    private SyswController platform;
    private CopState hwInfo;
    /**
     * Command and event channel to the device driver. Almost every configuration and poll in this
     * class goes through its sendCommand(), from the worker thread, the LED timer task and the
     * event handler alike.
     */
    private ICopDriver deviceBus;
    private Log logger;
    private AtCommandApi modem;
    private FrameLink ioPorts;
    private AccessPointInfo wlanManager;
    private WlanContext wlanInterface;
    private WlanStatusSource wlanScanner;

    /**
     * Main-loop flag. destroyApp() and shutdown() clear it, and so does an interrupt that lands
     * during the loop's sleep. The loop checks it only between passes.
     */
    private boolean running = true;

    /**
     * Created once in run(). It drives the one-second LED task and the one-shot task scheduled a
     * minute after start-up, and both stop methods cancel it.
     */
    private Timer timer;

    private Thread mainThread;

    /**
     * The same handler instance is registered under "exampleApp" with both the device driver and
     * the singleton dispatcher, so events from either source reach handleEvent().
     */
    private ImletEventHandler appListener;

    private PowerDownTask eventListener;
    /**
     * LED phase shared between the worker thread and LedPatternTask. false makes the next tick
     * send level 63, and true makes it send level 0.
     */
    private boolean ready;
    /**
     * Rebuilt on every loop pass from the latest AD copies, then written to each serial port and
     * the logger.
     */
    private String report;

    /**
     * These stay null unless the matching feature bit is set during CAN setup in run().
     */
    private CanBus canPort1 = null;
    private CanBus canPort2 = null;

    private PinConfig analogInputs;

    /**
     * Start as empty containers so that the report can still be built if the first AD read fails.
     * Each successful pass replaces them with fresh copies, and a failed pass keeps the previous
     * values.
     */
    private FrameData adChannel1 = new FrameData();
    private FrameData adChannel2 = new FrameData();
    private FrameData adChannel3 = new FrameData();
    private FrameData adChannel4 = new FrameData();
    private FrameData mainPowerChannel = new FrameData();

    /**
     * Opened in run() in the order COM2, COM3, COM4, COM5. An IOException on one port stops the
     * rest from being opened.
     */
    private CommConnection usart2;
    private CommConnection usart3;
    private CommConnection usart4;
    private CommConnection usart5;

    /**
     * Fetched lazily on the first loop pass and reused after that.
     */
    private PinStatus pulseCounter;

    private java.io.DataInputStream usart2In;
    private java.io.DataOutputStream usart2Out;

    private java.io.DataInputStream usart3In;
    private java.io.DataOutputStream usart3Out;

    private java.io.DataInputStream usart4In;
    private java.io.DataOutputStream usart4Out;

    private java.io.DataInputStream usart5In;
    private java.io.DataOutputStream usart5Out;

    private SmsService smsHandler;

    /**
     * The guard lets the platform call startApp() again, for example after pauseApp(), without
     * starting a second worker thread.
     */
    protected void startApp() {
        try {
            System.out.println("SYSW Example Application");
            // Start the main thread only once
            if (mainThread == null) {
                mainThread = new Thread(this);
                mainThread.start();
            }
        } catch (Exception ex) {
            // Any exception raised while creating or starting the thread is logged here rather
            // than passed back to the platform.
            logger.info("Unhandled exception in startApp().", ex);
        }
    }

    protected void pauseApp() {
    }

    /**
     * @param unconditional
     */
    protected void destroyApp(boolean unconditional) {
        // The timer is cancelled first so the LED task stops sending commands. The interrupt then
        // wakes the worker from its five-second sleep so it sees running == false without waiting
        // out the pause.
        timer.cancel();
        running = false;
        if (mainThread != null)
            // Signal the thread to stop
            mainThread.interrupt();
        // Same release call as shutdown() but with first argument 2. Unlike shutdown(), this path
        // does not drop the WLAN connection.
        platform.release((byte) 2, 34, 0);
    }

    /**
     * Shutdown module.
     */
    protected final void shutdown() {
        // Stop timer
        timer.cancel();

        // Stop running.
        running = false;

        // The interrupt breaks the worker's sleep, and the sleep's catch also clears running, so
        // the loop exits after its current pass.
        if (mainThread != null)
            // interrupt the thread
            mainThread.interrupt();

        // Release WLAN before notifying imlet layer
        if (hwInfo.isWlanAvailable()) {
            // WLAN is dropped before platform.release(), so its listener is gone before the module
            // is handed back.
            dropWlanConnection();
        }

        // Signal the release of the module to the imlet layer.
        platform.release((byte) 1, 34, 0);
    }

    /**
     * Removes the WLAN listener and shuts the WLAN connection down.
     */
    private void dropWlanConnection() {
        // The null check makes repeated calls a no-op. The listener removed here is the one
        // initWlan() registered under the same name, and all three WLAN references are cleared
        // together.
        if (wlanManager != null) {
            SingletonEventDispatcher.getInstance().removeEventListener("WlanEventListener");
            wlanManager.release();
            wlanManager = null;
            wlanInterface = null;
            wlanScanner = null;
        }
    }

    /**
     * Worker thread body with two phases: one-time setup, then the polling loop. Each setup block
     * and each loop step has its own try/catch, so one failing service is logged and the rest
     * still run. An exception escaping those blocks ends the thread through the outer catch.
     */
    public void run() {
        try {
            // Initialize module
            platform = SyswController.getInstance();
            // Must come before the component getters below, which all read from the started
            // controller.
            platform.startModule(true);

            // Getting all needed components.
            deviceBus = platform.getCopDriver();

            // Use systems logger.
            logger = platform.getLogManager().asLogger();

            modem = platform.getAtChannel();

            hwInfo = platform.getHwInfo();

            ioPorts = platform.getIoManager();

            // Add CALL listener to observe ringing.
            modem.addListener("call", new RingCallListener());

            // Add application listener for platform related events and messages
            appListener = new ImletEventHandler();

            // Name the listener and assign to the engine...
            deviceBus.addEventListener("exampleApp", appListener);

            // The listener is added before start(), so it is already in place when the driver
            // begins running.
            deviceBus.start();

            // The LED task starts at once with a 1000 ms period. The same timer later takes the
            // one-shot task, so it must exist before that point.
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new LedPatternTask(), 0, 1000);
            }

            // Initialize WLAN in separate method
            try {
                // WLAN setup and the access-point scan share one try, so a failing scan, such as a
                // non-numeric RSSI, is logged without stopping the rest of the setup.
                if (hwInfo.isWlanAvailable()) {
                    initWlan();
                    // Print out all available access points
                    printAccessPoints();
                } else {
                    logger.debug("WLAN is not available");
                }
            } catch (Exception ex) {
                logger.error("Configuring WLAN failed!");
                ex.printStackTrace();
            }

            // The monitor is given the singleton dispatcher before startMonitoring(), so the
            // events it raises reach listeners registered there, including appListener added just
            // below.
            NetworkMonitor networkMonitoring = new NetworkMonitor(modem,
                    logger);
            NetworkMonitor.setEventDispatcher(SingletonEventDispatcher.getInstance());
            networkMonitoring.startMonitoring();

            SingletonEventDispatcher.getInstance().addEventListener("exampleApp", appListener);

            // The SMS service reports to the same dispatcher. If open() throws IOException, it is
            // only logged and the application carries on without SMS.
            AbstractSender.setLogger(logger);
            smsHandler = new SmsService(modem);
            smsHandler.setSink(SingletonEventDispatcher.getInstance());
            try {
                smsHandler.open();
            } catch (IOException ex) {
                logger.error("SMS unavailable");
            }

            // ==================== CIF ====================//
            sendMessage(1, new byte[] { 0, 8 }, true);
            // Five SensorStatus commands go out through sendMessage(), for sensors 1, 2, 5, 3 and
            // 4 in that order. Only sensor 1 gets a non-empty config payload.
            sendMessage(2, new byte[] {}, true);
            sendMessage(5, new byte[] {}, true);
            sendMessage(3, new byte[] {}, true);
            sendMessage(4, new byte[] {}, true);

            // ==================== records ====================//
            TimingConfig sr = new TimingConfig(0);
            sr.setReady(true);

            sr.setChannel(6);
            sr.setDivider(6);
            sr.setTimeoutC(200L);
            sr.setTimeoutB(200L);

            // Resets the LED phase so the next LedPatternTask tick sends level 63.
            ready = false;
            sr.setWindow(200);
            sr.setOffset(200);

            deviceBus.sendCommand(sr);

            // The variable is reused for record configuration 1, which sets timeout A instead: 60
            // * 1000L = 60000.
            sr = new TimingConfig(1);
            sr.setReady(true);

            sr.setChannel(1);
            sr.setDivider(1);
            sr.setTimeoutA(60 * 1000L);
            sr.setWindow(10);
            sr.setOffset(10);

            deviceBus.sendCommand(sr);

            // Open serial ports
            try {
                // All four ports share one try block. If COM3 fails, COM4 and COM5 are never
                // opened and their streams stay unset.
                usart2 = openSerialPort(2, "", 115200);
                usart2In = usart2.openDataInputStream();
                usart2Out = usart2.openDataOutputStream();

                usart3 = openSerialPort(3, "", 115200);
                usart3In = usart3.openDataInputStream();
                usart3Out = usart3.openDataOutputStream();

                // Bit 0x04 of capability entry 3 picks the mode for COM4. For example, conf[3] =
                // 0x04 gives serialType "kline" at 10400 baud without echo, and conf[3] = 0 gives
                // the default type at 115200 with echo.
                int[] conf = hwInfo.getSerialPortCapabilities();
                usart4 = openSerialPort(4, ((conf[3] & 0x04) == 0) ? ""
                        : "kline", ((conf[3] & 0x04) == 0) ? 115200 : 10400);
                usart4In = usart4.openDataInputStream();
                usart4Out = usart4.openDataOutputStream();

                usart5 = openSerialPort(5, "", 115200);
                usart5In = usart5.openDataInputStream();
                usart5Out = usart5.openDataOutputStream();

            } catch (IOException ex) {
                ex.printStackTrace();
                System.out.println("Failed to configure serial ports: " + ex);
            }

            // Configure and use CAN ports
            try {
                CanFactory canApi = (CanFactory) platform.getCanFactory();

                // One flag set is shared by both CAN ports.
                CanConfigFlags flags = new CanConfigFlags();
                flags.enableAutoRetry(true);
                flags.enableNoAck(true);
                flags.disableListenOnly(false);
                flags.setAutoShutdown(true);

                // Prepare empty frame.
                CanMessageElementImpl element = new CanMessageElementImpl();
                element.setIds(0, 0);

                // Open and configure CAN port1
                if ((SyswController.getFeatures() & 1) == 1) {
                    CanController canController = canApi.getController(1);
                    canController.resetBaudRate(250 * 1000);

                    canPort1 = canApi.createPort(1);

                    canPort1.setConfigFlags(flags);

                    canPort1.onTimeout(0);

                    canPort1.send(element);

                    // Activate CAN port to Send/Receive frames
                    canPort1.setActive(true);

                }

                // Open and configure CAN port2
                if ((SyswController.getFeatures() & (0x01 << 16)) == (0x01 << 16)) {
                    CanController canController = canApi.getController(2);
                    canController.resetBaudRate(250 * 1000);

                    canPort2 = canApi.createPort(2);

                    canPort2.setConfigFlags(flags);

                    canPort2.onTimeout(0);

                    canPort2.send(element);

                    // Activate CAN port to Send/Receive frames
                    canPort2.setActive(true);

                }
            } catch (Exception ex) {
                logger.debug("Failed to configure CAN interface.",
                                ex);
            }

            // Configure IO pins
            try {
                logger.debug("Configuring IO...");
                // All input, output, pulse-counter and AD settings are applied first, and
                // finalize(true) is called last. The AD reader is taken before finalize().
                IoController ioController = ioPorts.getIoConfigurationInterface();

                // Configure outputs
                ioController.setOutputSetting(1, 1, 1);
                ioController.setOutputSetting(2, 1, 1);

                ioController.setPowBoostOn(true);
                ioController.setDinHysteresisOn(1);

                // Configure inputs
                // Bank A:
                ioController.setInputSetting(1, 1, 3);
                ioController.setInputSetting(2, 1, 3);
                ioController.setInputSetting(3, 1, 2);
                ioController.setInputSetting(4, 1, 2);

                // Bank B:
                ioController.setInputSetting(5, 1, 0);
                ioController.setInputSetting(6, 1, 0);
                ioController.setInputSetting(7, 1, 0);
                ioController.setInputSetting(8, 1, 0);
                ioController.setInputSetting(9, 1, 0);
                ioController.setInputSetting(10, 1, 0);

                // Enable input banks
                ioController.enablePulseCounter(1, true);
                ioController.enablePulseCounter(2, true);
                ioController.enableAd(1, true);
                ioController.enableAd(2, true);
                ioController.enableAd(3, true);
                ioController.enableAd(4, true);

                // The same reader object is used on every loop pass to read channels 1–4 and 10.
                analogInputs = ioPorts.getAdReader(false);

                ioController.finalize(true);

            } catch (Exception ex) {
                System.out.println("Failed to configure IO, "
                                + ex.getMessage());
            }

            // Set outputs.
            try {
                // Outputs 1 and 2 enabled.
                ioPorts.setOutputState(1, true);
                ioPorts.setOutputState(2, true);
                ioPorts.setPowerOutState(true);
            } catch (Exception ex) {
                System.out.println("Failed to set outputs: "
                                + ex.getMessage());
            }

            // Configure 3PAD
            try {
                logger.debug("Configuring 3PAD...");
                // The command values are sent as set here and are not read back.
                ResetCommand pad3 = new ResetCommand();
                pad3.setMode(4);
                pad3.setOption(3);
                pad3.resetTiming(200);
                pad3.setSecondaryMode(64);
                // Send
                deviceBus.sendCommand(pad3);
                logger.debug("3PAD config written.");
            } catch (Exception ex) {
                System.out.println("Failed to configure 3PAD, "
                                + ex.getMessage());
            }

            int pressCount = 1;
            int fiveWireState = 1;
            int threeWireState = 1;
            try {
                // Sends level 63, the same value LedPatternTask sends when ready is false.
                LevelCommand level = new LevelCommand();
                level.setLevel(63);
                deviceBus.sendCommand(level);
            } catch (Exception ex1) {
                System.out.println(ex1.getMessage());
            }

            printSystemInfo();

            // Configure iButton interface.
            try {
                // Flag command setting primary 1 and rate 4, with flags A and B cleared using 0.
                FlagCommand flagLevel = new FlagCommand();
                flagLevel.setPrimary(1);
                flagLevel.clearFlagA(0);
                flagLevel.setRate(4);
                flagLevel.clearFlagB(0);

                deviceBus.sendCommand(flagLevel);

            } catch (Exception ex) {
                logger.debug("Failed to configure iButton interface.",
                                ex);
            }

            int fiveWireAd = 1;
            // The returned manager may be null, and the code then only logs the lack of support.
            // Otherwise it is calibrated with the 3×3 identity matrix, given row by row in nine
            // floats, and this object is registered to receive samples in onRecord().
            OrientationListener acc = platform.createAccPositionManager(
                    true, false, true, null);
            if (acc != null)
                acc.calibrateAcc(new float[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 });
            if (acc == null) {
                logger.info("COPSW: no ACC support");
            } else {
                acc.setSampleHandler(this);
            }

            UpdaterDeleteTask udt = new UpdaterDeleteTask();
            // One-shot run 60000 ms after scheduling. It relies on timer having been created
            // earlier in this method.
            timer.schedule(udt, 60000);

            // Main loop, runs until the imlet is stopped.
            while (running) {

                // Only dump to logger when debug is enabled
                if (logger.isDebugEnabled())
                    logger.debug("Free memory: "
                                    + Runtime.getRuntime().freeMemory()
                                    + ", number of threads: "
                                    + Thread.activeCount());

                // Read iButton driver ID.
                try {
                    // The address is read from the command object after the driver has filled it,
                    // and HexUtils renders it as hex text for the log.
                    DeviceInfo devInfo = new DeviceInfo();
                    deviceBus.sendCommand((ICopCommand) devInfo);
                    deviceBus.sendCommand(devInfo);
                    byte[] didResult = devInfo.getAddress();
                    StringBuffer did = new StringBuffer("Driver ID = ");
                    did.append(HexUtils.convert(didResult));
                    logger.info(did.toString());
                } catch (Exception ex) {
                    logger.error("Failed to read iButton driver ID.");
                    ex.printStackTrace();
                }

                // Read internal battery capacity if the capability bits allow it.
                try {
                    ICopGeneralStatus info = deviceBus.readGeneralStatus();
                    long status = info.getStatus();
                    // Bit 14 set and bit 6 clear.
                    if ((status & 0x4040L) == 0x4000L) {
                        String csqBuffer = modem.sendCommand("");
                        // Takes the text between the first and second commas. For example, a reply
                        // "X: 1,85,0" yields 85. A reply with fewer than two commas makes
                        // substring throw, which the catch logs.
                        int param_start = csqBuffer.indexOf(',');
                        int param_end = csqBuffer.indexOf(',', param_start + 1);
                        Integer val = Integer.valueOf(csqBuffer
                                .substring(param_start + 1, param_end));
                        logger.debug("Internal battery capacity = "
                                        + val.intValue());
                    }

                } catch (Exception ex) {
                    Exception c = ex;
                    logger.debug("Failed to read internal battery capacity.",
                                    c);
                }

                // Printout number of pulses on each pulse input.
                try {
                    if (pulseCounter == null) {
                        // Reading all counters once and then taking values 1 and 2 gives both
                        // values from the same read.
                        pulseCounter = ioPorts.getPulseCounterReader();
                    }
                    pulseCounter.readAllCounters();
                    String pulseSignal1 = "Pulse 1 = " + pulseCounter.getValue(1);
                    logger.info(pulseSignal1);
                    String pulseSignal2 = "Pulse 2 = " + pulseCounter.getValue(2);
                    logger.info(pulseSignal2);

                } catch (Exception ex) {
                    Exception tt = ex;
                    logger.debug("Failed to read pulse counter values.", tt);
                    tt.printStackTrace();
                }

                // Read network status information and print it to the logger
                try {
                    // Checks run in order and the first match wins. For example, a reply
                    // containing ",5" but no earlier pattern logs Roaming. The ",0" case only
                    // matches when it is followed by CRLF.
                    String network = modem.sendCommand("AT+CREG?");
                    int index = network.indexOf("");
                    StringBuffer msg = new StringBuffer("");
                    if (index != -1) {
                        if (network.indexOf(",0\r\n") != -1) {
                            msg.append("Not registered, not searching");
                        } else if (network.indexOf(",1") != -1) {
                            msg.append("Registered to network");
                        } else if (network.indexOf(",2") != -1) {
                            msg.append("Searching for network");
                        } else if (network.indexOf(",3") != -1) {
                            msg.append("Registration denied");
                        } else if (network.indexOf(",4") != -1) {
                            msg.append("STATE UNKNOWN");
                        } else if (network.indexOf(",5") != -1) {
                            msg.append("Roaming");
                        }
                    } else {
                        msg.append("");
                    }
                    logger.info(msg.toString());
                } catch (Exception ex) {
                    logger.debug("Failed to read network status.", ex);
                    ex.printStackTrace();
                }

                try {
                    // Read the GPS position.
                    ParsedMessage msg = new ParsedMessage(0);
                    deviceBus.sendCommand(msg);
                    SampleData sample = msg.getRecord();
                    StringBuffer sb = new StringBuffer();
                    sb.append("GPS info = ");
                    sb.append(msg.getType());
                    sb.append(",");
                    sb.append(sample.getStatus());
                    sb.append(",");
                    sb.append(sample.getTimestamp());
                    sb.append(",");
                    sb.append(sample.getLatitude());
                    sb.append(",");
                    sb.append(sample.getLongitude());
                    sb.append(",");
                    sb.append(sample.getSpeed());
                    sb.append(",");
                    sb.append(sample.getAltitude());
                    sb.append(",");
                    sb.append(sample.getHeading());
                    sb.append(",");
                    sb.append(sample.getSatelliteCount());
                    sb.append(",");
                    sb.append(sample.getNorthSpeed());
                    logger.info(sb.toString());
                } catch (Exception ex) {
                    logger.debug("Failed to read GPS position.", ex);
                }

                try {
                    // The device RTC is read only while the time source is below 2. Otherwise the
                    // timestamp comes from TimeSync.now().
                    if (TimeSync.getSource() < 2) {
                        CounterMessage cnt = new CounterMessage();
                        deviceBus.sendCommand(cnt);
                        long count = cnt.getCounter();
                        // The counter is in seconds, so it is scaled to milliseconds. For example,
                        // 1000 becomes 1,000,000 ms, or 16 minutes 40 seconds after the epoch.
                        Date d = new Date(count * 1000);
                        int type = cnt.getFlag();

                        StringBuffer s = new StringBuffer();
                        s.append("");
                        s.append(d.toString());
                        s.append(" (");
                        s.append(count);
                        s.append(")");

                        // Flag values 0–3 add a label. Any other value falls to the empty default
                        // and adds nothing.
                        switch (type) {
                        case 0:
                            s.append(" (NOT SET)");
                            break;
                        case 1:
                            s.append(" (NOT UPDATED)");
                            break;
                        case 2:
                            s.append(" (APP)");
                            break;
                        case 3:
                            s.append(" (GPS)");
                            break;
                        default:
                        }
                        logger.info(s.toString());
                        // Store the offset between the RTC and the system clock
                        TimeSync.setOffset((count * 1000)
                                - System.currentTimeMillis());
                    } else {
                        logger.info("" + Iso8601FormatUtil.getTimeStamp(TimeSync.now()));
                    }

                } catch (Exception ex) {
                    Exception tag = ex;
                    logger.debug("Failed to read RTC time.", tag);
                    tag.printStackTrace();
                }

                // Read voltage at AD pins
                try {
                    // Each channel is copied out of its container. If a read throws part-way, the
                    // channels already copied take the new values and the rest keep the previous
                    // pass's values.
                    analogInputs.readAllADs();

                    adChannel1 = analogInputs.getAdContainer(1).handle
                            .copy();

                    adChannel2 = analogInputs.getAdContainer(2).handle
                            .copy();

                    adChannel3 = analogInputs.getAdContainer(3).handle
                            .copy();

                    adChannel4 = analogInputs.getAdContainer(4).handle
                            .copy();

                    mainPowerChannel = analogInputs.getAdContainer(10).handle
                            .copy();

                } catch (Exception ex) {
                    System.out.println("Failed to read AD: "
                                    + ex.getMessage());
                }
                // Values are concatenated with empty separators into one report.
                report = "AD input voltages:\n\rAD 1 voltage: "
                        + adChannel1.getLatestValue() + ""
                        + adChannel2.getLatestValue() + ""
                        + adChannel3.getLatestValue() + ""
                        + adChannel4.getLatestValue()
                        + "mV\n\rMain PWR voltage: "
                        + mainPowerChannel.getLatestValue() + ""
                        + "";

                // Write the report to all COM ports
                System.out.println("Writing to COM ports");
                // Writes go in port order in one try, so the first failing port skips the writes
                // to the ports after it.
                try {
                    usart2Out.write(report.getBytes());
                    usart3Out.write(report.getBytes());
                    usart4Out.write(report.getBytes());
                    usart5Out.write(report.getBytes());
                } catch (Exception ex) {
                    System.out.println("Failed to write to COM ports: "
                                    + ex.getMessage());
                }
                logger.debug(report);

                printIoStatus();

                // Write to CAN ports
                byte[] cif1data = new byte[] {};
                byte[] cif2data = new byte[] {};

                writeCanFrame(1, cif1data);
                writeCanFrame(2, cif2data);

                printCanData();

                // Sleep few seconds until next round of tasks.
                try {
                    // destroyApp() and shutdown() interrupt the thread here. Clearing running
                    // makes the while check end the loop.
                    Thread.sleep(5000);
                } catch (InterruptedException ex) {
                    running = false;
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
            logger.info("Unhandled exception in main loop.", ex);
        }

    }

    /**
     * Method is used to print all available system information into diagnostics
     * log file.
     */
    private void printSystemInfo() {
        // Three sections, each in its own try: device strings, general strings, and environment
        // plus feature information. A failure in one does not skip the others.
        logger.info("Acme SYSW Example application");
        logger.info("HW platform: " + ModemConfig.getVersion()
                        + ", module: " + ModemConfig.getModelName());
        // Try to read device information strings
        try {
            // Null entries are skipped and the rest are trimmed and indented with a tab. An empty
            // array still logs the header line.
            String[] info = SyswController.queryStrings(0);

            // Action didn't fail so build string to print
            StringBuffer msg = new StringBuffer("Device Information:\r\n");
            for (int i = 0; i < info.length; i++) {
                if (info[i] != null) {
                    // Add each non-null string to build string
                    msg.append("\t").append(info[i].trim()).append("\r\n");
                }
            }
            logger.info(msg.toString());

        } catch (Exception ex) {
            logger.debug("Failed to read device information.",
                            ex);
        }

        // Try to read general information strings
        try {
            String[] info = SyswController.queryStrings(1);

            // Action didn't fail so build string to print
            StringBuffer msg = new StringBuffer("General Information:\r\n");
            for (int i = 0; i < info.length; i++) {
                if (info[i] != null) {
                    // Add each non-null string to build string
                    msg.append("\t").append(info[i].trim()).append("\r\n");
                }
            }
            logger.info(msg.toString());

        } catch (Exception ex) {
            logger.debug("Failed to read general information.",
                            ex);
        }

        // Write application properties to logger.
        try {
            // The values come from the application descriptor via getAppProperty() and from the
            // system property for the default encoding.
            StringBuffer info = new StringBuffer("Environment Information:\r\n");
            info.append("\r\nMIDlet-Vendor:");
            info.append(getAppProperty("MIDlet-Vendor"));
            info.append("\r\nMIDlet-Version:");
            info.append(getAppProperty("MIDlet-Version"));
            info.append("default Charset:");
            info.append(System.getProperty("microedition.encoding"));

            logger.info(info.toString());
            StringBuffer diag = new StringBuffer();

            // The controller appends its feature description into the supplied buffer, which is
            // then logged.
            SyswController.printFeatures(diag);

            logger.info(diag.toString());
        } catch (Exception ex) {
            logger.debug("Failed to read Java properties.",
                            ex);
        }

    }

    /**
     * @param id
     * @param data
     */
    private void writeCanFrame(int id, byte[] data) {
        // Id 1 selects port 1 and any other id selects port 2. Every failure, including one while
        // building the frame, is caught and printed, so the loop continues.
        try {
            Frame frame = new Frame();
            frame.load(true, 1, data);

            if (id == 1) {
                canPort1.exchange(frame);
            } else
                canPort2.exchange(frame);

        } catch (Exception ex) {
            System.out.println("Failed to write to CAN " + id + ", "
                            + ex.getMessage());
        }
    }

    /**
     * Print out states of all existing IO pins
     */
    private void printIoStatus() {
        // Logs the first element of the IO status array, then the ten digital inputs. Indexes 0–9
        // are printed as inputs 1–10.
        try {
            int stateString = ioPorts.getIoStatus()[0];
            logger.debug("IO status: " + stateString);
            String state = "DIN states:\n";

            // Print 10 DIN states
            for (int i = 0; i < 10; i++) {
                boolean us = ioPorts.getInputState(i);
                state += "" + (i + 1) + " state: " + us + "\n";
            }
            logger.debug(state);
        } catch (IOException ex) {
            logger.debug("Failed to read IO status: " + ex.getMessage());
        }
    }

    /**
     * Prints the CIF data read from the active CAN ports.
     */
    private void printCanData() {
        // Read available CAN data if any
        if ((SyswController.getFeatures() & 1) == 1) {
            try {
                CanFrame[] data = canPort1.readFrames();
                if (data.length > 0) {
                    FrameView probe = null;
                    for (int i = 0; i < data.length; i++) {
                        probe = new FrameView();
                        probe.setSource(data[i]);
                        logger.debug("CAN1: CIF CAN DATA ID: "
                                        + probe.getCode());

                        logger.debug("CAN1: CIF CAN DATA" + i + 1 + ": \r\n"
                                        + probe.getExtraData());
                    }
                }
            } catch (Exception ex) {
                logger.debug("Failed to read CIF data from port 1.", ex);
            }
        }

        if ((SyswController.getFeatures() & (0x01 << 16)) == (0x01 << 16)) {
            try {
                CanFrame[] data = canPort2.readFrames();
                if (data.length > 0) {
                    FrameView probe = null;
                    for (int i = 0; i < data.length; i++) {
                        probe = new FrameView();
                        probe.setSource(data[i]);
                        logger.debug("CAN2: CIF CAN DATA ID: "
                                        + probe.getCode());

                        logger.debug("CAN2: CIF CAN DATA" + i + 1 + ": \r\n"
                                        + probe.getExtraData());
                    }
                }
            } catch (Exception ex) {
                logger.debug("Failed to read CIF data from port 2.", ex);
            }
        }
    }

    /**
     * @param comPort
     * @param mode
     * @param baudRate
     */
    private static CommConnection openSerialPort(int comPort, String mode,
            int baudRate) throws IOException {
        // Builds a CommConnection URL from the arguments. For example, (2, "", 115200) gives
        // "comm:COM2;baudrate=115200;bitsperchar=8;parity=none;stopbits=1;autocts=off;serialType=;echo=true".
        // Any failure is rethrown as an IOException carrying the original message.
        CommConnection port = null;
        try {
            IConnector conf = ModemConfig
                    .createDriver();
            StringBuffer baseSettings = new StringBuffer("comm:COM");
            baseSettings.append(comPort);
            baseSettings.append(";baudrate=");
            baseSettings.append(baudRate);

            baseSettings
                    .append(";bitsperchar=8;parity=none;stopbits=1;autocts=off;serialType=");
            baseSettings.append(mode);

            // Echo is added only when no serial type is given
            if ("".equals(mode)) {
                baseSettings.append(";echo=true");
            }

            port = (CommConnection) conf.open(baseSettings.toString());

        } catch (Exception ex) {
            throw new IOException("Failed to configure USART, "
                            + ex.getMessage());
        }
        return port;
    }

    /**
     * Creates the WLAN manager and takes its module, client-mode, limited access point and HTTP
     * server managers in that order, after init() on the module manager. The event listener is
     * added last, so an IOException on an earlier step returns false with no listener registered.
     */
    private boolean initWlan() {
        try {
            // Create WLAN instance to use connections
            wlanManager = new AccessPointInfo(SingletonEventDispatcher.getInstance(), logger);
            wlanInterface = wlanManager.getWlanModuleManager();
            wlanInterface.init();
            wlanScanner = wlanManager.getWlanClientModeManager();
            wlanManager.getWlanLimitedAccessPointManager();
            wlanManager.getWlanHttpServer();
            SingletonEventDispatcher.getInstance().addEventListener("WlanEventListener",
                    new WlanEventHandler());
            return true;
        } catch (IOException ex) {
            logger.error("Failed to initialize WLAN: "
                            + ex.getMessage());
            return false;
        }
    }

    /**
     * Logs the available access points.
     */
    private void printAccessPoints() throws IOException {
        // ssid, rssi
        Vector availablePoints = wlanScanner.scan();
        logger.debug(availablePoints.size() + " access points available.");
        String ap = null;
        int rssi = 0;
        for (int i = 0; i < availablePoints.size(); i++) {
            ap = ((String[]) availablePoints.elementAt(i))[0];
            rssi = Integer
                    .parseInt(((String[]) availablePoints.elementAt(i))[1]);
            logger.debug("Access point " + i + ": " + ap + ", RSSI: "
                            + rssi + "");
        }

    }

    /**
     * Sends one SensorStatus for the given sensor, marked enabled and active, with the given
     * config bytes. An IOException from the driver is printed and not passed to the caller.
     */
    private void sendMessage(int sensor, byte[] config, boolean enable) {
        SensorStatus iBtn = new SensorStatus(sensor);
        iBtn.setEnabled(true);
        iBtn.setActive(true);
        iBtn.setConfig(config);

        // Send configurations to engine...
        try {
            deviceBus.sendCommand(iBtn);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles movement monitor events: reads and logs the pending
     * statistics messages until none is left.
     */
    public final void handleEvent(IEvent evt) {
        // Acts only on event type 29. It keeps fetching StatisticsMessage records while
        // getVersion() returns a non-zero value and stops at 0 or at the first exception.
        // Revisions 1–5 choose which label each field gets, and any other revision logs just the
        // prefix.
        if (29 == evt.getEventType()) {
            int i = 1;
            while (i != 0) {
                StatisticsMessage message = new StatisticsMessage();

                try {
                    deviceBus.sendCommand(message);

                    StringBuffer mea = new StringBuffer(
                            "Movemement monitor event detected:");

                    if (1 == message.getRevision()) {
                        mea.append(" HARSH_BRAKING;");
                        mea.append(" start velocity(0.1km/h):"
                                + message.getPacketCount());
                        mea.append(" max deceleration:"
                                + message.getErrorCount());
                        mea.append(" duration (ms):" + message.getUptime());
                    } else if (2 == message.getRevision()) {
                        mea.append(" RAPID_ACCELERATION;");
                        mea.append(" max acceleration:"
                                + message.getPacketCount());
                        mea.append(" end velocity(0.1km/h):"
                                + message.getErrorCount());
                        mea.append(" duration (ms):" + message.getUptime());
                    } else if (3 == message.getRevision()) {
                        mea.append(" OVERSPEED;");
                        mea.append(" event type (1 start, 2 end):"
                                + message.getPacketCount());
                        mea.append(" velocity (0.1km/h):"
                                + message.getErrorCount());
                        mea.append(" duration (ms):" + message.getUptime());
                    } else if (4 == message.getRevision()) {
                        mea.append(" DIR CHANGE;");
                        mea.append(" degrees:" + message.getPacketCount());
                        mea.append(" start dir(1/100 deg):"
                                + message.getErrorCount());
                        mea.append(" duration (ms):" + message.getUptime());
                    } else if (5 == message.getRevision()) {
                        mea.append(" CENTRIFUGAL;");
                        mea.append(" velocity(0.1km/h):"
                                + message.getPacketCount());
                        mea.append("" + message.getErrorCount());
                        mea.append(" duration (ms):" + message.getUptime());
                    }

                    // The StringBuffer itself is passed, so the logger receives its text through
                    // toString().
                    logger.warn(mea);
                    i = message.getVersion();
                } catch (Exception ex) {
                    return;
                }
            }
        }

    }

    /**
     * Listener for platform events and engine messages.
     */
    class ImletEventHandler implements IEventListener {

        /**
         * Forwards every event to the outer handleEvent(), so the driver and the dispatcher share
         * one handling path.
         */
        public final void handleEvent(IEvent evt) {
            SyswExampleImlet.this.handleEvent(evt);
        }
    }

    /**
     * Called with each accelerometer record. The sample array is only added when it has exactly
     * nine entries, and elements 0–3 and 6 are logged. The result goes to trace level only.
     */
    public final void onRecord(SampleData e) {
        e.isValid();

        short[] values = e.getSamples();
        StringBuffer sb = new StringBuffer();
        sb.append("ACC based GPS info = ");
        sb.append(e.getSampleCount());
        sb.append(",");
        sb.append(e.getStatus());
        sb.append(",");
        sb.append(e.getTimestamp());
        sb.append(",");
        sb.append(e.getLatitude());
        sb.append(",");
        sb.append(e.getLongitude());
        sb.append(",");
        sb.append(e.getSpeed());
        sb.append(",");
        sb.append(e.getAltitude());
        sb.append(",");
        sb.append(e.getHeading());
        sb.append(",");
        sb.append(e.getSatelliteCount());
        sb.append(",");
        sb.append(e.getNorthSpeed());
        if (values != null && values.length == 9) {
            sb.append("");
            sb.append(e.isValid());
            sb.append("");
            sb.append(values[0]);
            sb.append("");
            sb.append(values[1]);
            sb.append("");
            sb.append(values[2]);
            sb.append(", X max:");
            sb.append(values[3]);
            sb.append(", X min:");
            sb.append(values[6]);
        }
        logger.trace(sb.toString());
    }

    /**
     * Periodic task toggling the LED pattern.
     */
    class LedPatternTask extends TimerTask {

        /**
         * Alternates levels 63 and 0 once a second, so a full on-and-off cycle takes two seconds.
         * ready is flipped only after a successful send, so a failed send retries the same level
         * on the next tick.
         */
        public void run() {
            try {
                LevelCommand level = new LevelCommand();
                level.setLevel(ready ? 0 : 63);
                deviceBus.sendCommand(level);
                ready = !ready;
            } catch (Exception ex) {
                System.out.println("Failed to set LED");
            }
        }
    }

    /**
     * Logs WLAN events.
     */
    class WlanEventHandler implements IEventListener {
        /**
         * Event types 1–4 map to fixed messages. Any other type logs an empty line.
         */
        public final void handleEvent(IEvent evt) {
            StringBuffer info = new StringBuffer();

            if (1 == evt.getEventType()) {
                info.append("WLAN event: WLAN interface ready for use");
            } else if (2 == evt.getEventType()) {
                info.append("WLAN event: WLAN link up");
            } else if (3 == evt.getEventType()) {
                info.append("WLAN event: WLAN link down");
            } else if (4 == evt.getEventType()) {
                info.append("WLAN event: User requested shutdown (for flash writing)");
            }

            logger.debug(info.toString());

        }
    }

    /**
     * Incoming call listener
     */
    class RingCallListener implements UrcListener {
        /**
         * Logs each unsolicited line received under the "call" key registered in run().
         */
        public final void onUnsolicited(String line) {
            StringBuffer msg = new StringBuffer();
            msg.append("");
            msg.append(line);
            logger.debug(msg.toString());
        }
    }

    /**
     * Task run once, a minute after start-up.
     */
    class UpdaterDeleteTask extends TimerTask {
        /**
         * Only writes a log line when it runs.
         */
        public void run() {
            logger.info("Delayed start-up task done");
        }
    }

    /**
     * Logs how many bytes are waiting on the serial inputs.
     */
    class PowerDownTask extends TimerTask {

        /**
         * Reads the pending byte counts for COM2 to COM5 in order. The first IOException stops the
         * message and it is not logged.
         */
        public void run() {
            try {
                StringBuffer msg = new StringBuffer("Serial bytes available: ");
                msg.append(usart2In.available());
                msg.append(", ");
                msg.append(usart3In.available());
                msg.append(", ");
                msg.append(usart4In.available());
                msg.append(", ");
                msg.append(usart5In.available());

                logger.debug(msg.toString());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

}
