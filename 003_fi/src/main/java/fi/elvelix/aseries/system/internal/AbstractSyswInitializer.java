/*
 * Brings up the device at start-up. It detects the modem type, sets up logging, and reads the
 * modem serial number. It starts the configured init AT commands on a timer thread and later
 * collects their results. It probes and configures the coprocessor. runAtCommands must run before
 * processAtResponses, which waits for the command list to finish and then cancels and clears
 * m_timer. imei and logLevel are set by getImei and prepareLogManager and are only reported in
 * processAtResponses. Subclasses supply the CID command, firmware reporting, reset and jamming
 * support.
 */
package fi.elvelix.aseries.system.internal;

import fi.elvelix.a1.system.at.AtListSender;
import fi.elvelix.a1.system.at.IAtManager;
import fi.elvelix.a1.system.cop.CopV1Command;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.cop.ICopV1Command;
import fi.elvelix.a1.system.cop.commands.CopInfoRead;
import fi.elvelix.a1.system.cop.commands.CopInfoReadInit;
import fi.elvelix.a1.system.logging.FileHandler;
import fi.elvelix.a1.system.logging.ILogManager;
import fi.elvelix.a1.system.spi.ISpiConnection;
import fi.elvelix.a1.system.utils.CallBackIntTimerTask;
import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.a1.system.utils.IProperty;
import fi.elvelix.a1.system.utils.Platform;
import fi.elvelix.a1.system.utils.Properties;
import fi.elvelix.a1.system.utils.PropertiesUtil;
import fi.elvelix.a11.system.cop.commands.CopCapabilitiesRead;
import fi.bluepoint.utils.HexUtils;

import java.io.IOException;
import java.util.Timer;

import org.apache.commons.logging.Log;

public abstract class AbstractSyswInitializer implements ISyswInitializer {

    protected long logLevel;
    protected String imei;
    protected AtListSender m_atHelper;
    protected Timer m_timer;
    
    /**
     * Static, so it is shared by all instances. Every call to runAtCommands resets it.
     */
    private static boolean m_sjotapSet;

    /**
     * Detect the GSM platform type by asking the GSM modem model.
     *
     * @param m_atHelper This helper sends the ATI AT command and stored the
     * response.
     */
    public void checkGsmPlatform(IAtManager m_atHelper) {
        // Matching is by substring on the modem's reply to ATI. EHS5 and ELS61 both switch the pin
        // layout via setA11Pins. Any other reply leaves GSM at 0 and the pins unchanged.
        String response = m_atHelper.sendAt("I");

        if (0 <= response.indexOf("EHS5")) {
            Platform.GSM = 6;
            Platform.setA11Pins();
        } else if (0 <= response.indexOf("ELS61")) {
            Platform.GSM = 7;
            Platform.setA11Pins();
            if (0 <= response.indexOf("REVISION 02")) {
                Platform.ELS61_REL2 = true;
            }
        } else {
            Platform.GSM = 0;
        }
    }

    /**
     * Prepare logging.
     */
    public long prepareLogManager(ILogManager m_logManager, Properties properties, IFileUtil fileUtil) {
        // The default directory is only used to locate the optional separate log properties file.
        String baseLogDir = properties.getProperty("log.path", "a:/log/");
        String logPropertiesFileName = properties.getProperty("log.propertiesFile");
        Properties logProperties = properties;
        // If the separate file fails to load, the exception is printed and the main properties are
        // used for the levels.
        if (logPropertiesFileName != null) {
            try {
                PropertiesUtil logFile = new PropertiesUtil(fileUtil, logPropertiesFileName, baseLogDir);
                logFile.load();
                logProperties = logFile;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        logLevel = logProperties.getPropertyAsLongWithHash(-785083219);
        m_logManager.setLevel(logLevel);

        try {
            // A file log level of 0 disables file logging; when the key is missing, level 5 is
            // used. The file name, record count and maximum length are read from the main
            // properties, not from logProperties.
            int fileLogLevel = logProperties.getPropertyAsIntWithHash(-1178863236, 5);
            if (fileLogLevel != 0) {
                fileUtil.createDir("a:/log/");
                String filename = properties.getPropertyWithHash(-2059005030, "");

                String logFilePath = "a:/log/" + filename;
                FileHandler fileLog = new FileHandler(logFilePath, fileLogLevel);
                m_logManager.addHandler(fileLog, "FileLog");
                fileLog.setNumOfRec(properties.getPropertyAsIntWithHash(-1878317186, 3));
                fileLog.setMaxLogLength(properties.getPropertyAsIntWithHash(1901847305, 5 * 1024));
            }
        } catch (Exception e) {
        }

        return logLevel;
    }

    /**
     * Retrieve the IMEI number of the GSM modem.
     */
    public Long getImei(IAtManager sender) {
        // The reply may start with the echoed command. When "AT+CGSN" is present, parsing starts
        // after those 7 characters.
        imei = sender.sendAt("+CGSN");
        int ati = 0;
        if (imei.indexOf("AT+CGSN") >= 0) {
            ati = 7;
        }
        // The search for line ends starts 3 characters past the start offset, so leading CR/LF
        // after an echo is skipped. For a reply "AT+CGSN\r\r\n" followed by digits and "\r\nOK",
        // the first CR found is the one after the digits; substring(7, …).trim() leaves only the
        // digits. Long.parseLong throws on any non-numeric text that remains.
        int index1 = imei.indexOf('\r', ati + 3);
        if (index1 < 0) {
            index1 = imei.length();
        }
        int index2 = imei.indexOf('\n', ati + 3);
        if (index2 < 0) {
            index2 = imei.length();
        }
        imei = imei.substring(ati, Math.min(index1, index2)).trim();
        return new Long(Long.parseLong(imei));
    }

    /**
     * Collects properties at.init.1 … at.init.64. The array is sized when the highest-numbered key
     * is found, so it gets that number plus offset slots. Key n goes to slot n-1, and missing
     * numbers stay null. With keys 1 and 3 and offset 1, the array has 4 slots: [k1, null, k3,
     * null], with the last slot left for the caller. Returns null when no key exists.
     */
    protected String[] parseInitAtCommands(Properties properties, int offset) {
        String[] atCommands = null;

        StringBuffer sb = new StringBuffer(11);
        sb.append("at.init.");
        for (int i = 64; i > 0; i--) {
            sb.append(i);
            String at = properties.getProperty(sb.toString());
            if (at != null) {
                if (atCommands == null) {
                    atCommands = new String[i + offset];
                }
                atCommands[i - 1] = at;
            }
            // The prefix "at.init." is 8 characters, so this strips the number before the next one
            // is appended.
            sb.delete(8, sb.length());
        }
        return atCommands;
    }

    /**
     * Responses and commands are matched by index. A null response is skipped, and a response
     * without "OK" is reported with its command.
     */
    void processAt(StringBuffer failedInitialization, String[] response, String[] atCommand) {
        try {
            if (response == null) {
                failedInitialization.append("no AT responses!");
            } else {
                for (int i = 0; i < response.length; i++) {
                    if (response[i] != null) {
                        boolean ok = response[i].indexOf("OK") != -1;
                        if (!ok) {
                            failedInitialization.append("[SYSW] err:");
                            failedInitialization.append(atCommand[i]);
                            failedInitialization.append(" response: ");
                            failedInitialization.append(response[i]);
                            failedInitialization.append('\n');
                        }
                    }
                }
            }
        } catch (Exception ex) {
            failedInitialization.append("[SYSW] err:" + ex);
        }
    }

    /**
     * Sends the same version read twice and accepts the first result only if the first 8 bytes of
     * both buffers match (bounded by resp.length - 1). A mismatch returns null so the caller can
     * retry.
     */
    private CopInfoRead getInfoReadCmd(ICopDriver copController) throws IOException {
        CopInfoRead cop = new CopInfoRead(18, 0, 0);
        cop.setType(0xF8);
        copController.sendCommand(cop);
        CopInfoRead cop2 = new CopInfoRead(18, 0, 0);
        cop2.setType(0xF8);
        copController.sendCommand(cop2);
        byte[] resp = cop.getBuffer();
        byte[] resp2 = cop2.getBuffer();

        boolean isResponseOk = true;

        for (int i = 0; i < resp.length - 1; i++) {
            if (i < 8) {
                if (resp[i] != resp2[i]) {
                    isResponseOk = false;
                    break;
                }
            } else {
                break;
            }
        }

        if (isResponseOk) {
            return cop;
        } else {
            return null;
        }
    }

    /**
     * Any failure in the two-phase read, including a bad cast, is rethrown as IOException with the
     * cause text.
     */
    private String[] getInfoBlock(int blockNumber, ICopDriver copController) throws IOException {
        CopInfoReadInit block;
        try {
            block = new CopInfoReadInit(blockNumber);
            CopInfoRead response = (CopInfoRead) copController.sendTwoPhaseReadCommand(block);
            return response.getFields();
        } catch (Exception e) {
            throw new IOException("cause:" + e);
        }
    }
    
    public void runFinalSettings(ICopDriver copController) throws IOException {
        copController.readGeneralStatus();
    }

    /**
     * Probes the coprocessor and configures it. The version read is retried up to 100 times until
     * two reads agree. If none agree, one unchecked read is used. A first response byte of -2 is
     * reported as "COPSW not installed!", and the rest of the setup is skipped. Otherwise the
     * method reads info, features, capabilities and bootloader data, sends raw commands from
     * properties, and starts the controller. The returned text holds the info gate string, "no
     * info", or the not-installed message.
     */
    public StringBuffer configureCoprocessor(IProperty m_properties, SyswHwInfo hwInfo, ICopDriver copController, Log Logger, 
                    ISyswFactory syswFactory) throws IOException {
        hwInfo.setFeatures(0);
        Platform.HW = 0;

        // Only the exact string "true" enables delayed events; a missing property means false.
        boolean delay = "true".equals(m_properties.getProperty("cop.delay.events"));
        copController.setDelay(delay);

        ISpiConnection usedConn = syswFactory.getAndInitializeCopInterface(copController);

        ICopV1Command cmd = syswFactory.createPlainCopCommand();

        CopV1Command cop = null;
        StringBuffer respBuf = new StringBuffer(80);
        int iteration = 100;
        while ((cop == null) && iteration-- > 0) {
            cop = getInfoReadCmd(copController);
            System.out.println("get atm: " + cop);
        }
        if (cop == null) {
            cop = new CopInfoRead(18, 0, 0);
            cop.setType(0xF8);
            copController.sendCommand(cop);
        }
        byte[] resp = cop.getBuffer();
        if (resp[0] == -2)
                {
            respBuf.append("COPSW not installed!");
            CopV1Command.PROTOCOL_VERSION = -1;
        } else {
            hwInfo.processVersionInformation(resp);
            try {
                String[] inf = getInfoBlock(1, copController);
                String gate = inf[1];
                // Keeps the text after the first ';'. When there is no ';', indexOf gives -1 and
                // the whole string is kept.
                respBuf.append(gate.substring(gate.indexOf(';') + 1));
            } catch (Exception ex) {
                respBuf.append("no info");
            }

            try {
                ISpiConnection currConn = syswFactory.getCopInterface();
                // The factory may have moved to a different connection after the version read; in
                // that case the controller is rebound to it.
                if (usedConn != currConn) {
                    copController.initializeInterface(currConn);
                }
            } catch (Exception ex) {
                Logger.error("COP init error:" + ex);
            }

            hwInfo.runExtraStartUpCommands(copController);

            CopInfoRead cop2 = new CopInfoRead(7, 0, 0);
            cop2.setType(0xF8);
            cop2.setByte(1, 6);

            copController.sendCommand(cop2);

            hwInfo.processFeatureInfo(resp, cop2.getBuffer());

            CopCapabilitiesRead cop3 = new CopCapabilitiesRead();
            copController.sendCommand(cop3);

            hwInfo.setCapablities(cop3);

            CopInfoRead cop4 = new CopInfoRead(7, 0, 0);
            cop4.setType(0xF8);
            cop4.setByte(1, 5); // Requesting bootloader
            copController.sendCommand(cop4);
            byte[] bootLoader = cop4.getBuffer();

            if (bootLoader[6] > 0) {
                Logger.error("COP bootloader error:" + (bootLoader[6] & 0xff) + " active:" + bootLoader[5]);
            }
            // The version comes from byte 3 split into tens and units, plus byte 4. Byte 3 = 23
            // and byte 4 = 7 give "2.3.7".
            hwInfo.setCopBootLoaderVersion(Integer.toString((bootLoader[3] & 0xff) / 10) + "."
                    + Integer.toString((bootLoader[3] & 0xff) % 10) + "." + (bootLoader[4] & 0xff));

            String s = null;
            int offset = 94844486;
            try {
                // Properties cop.0 … cop.19 are sent in order as hex-decoded raw commands, 20 ms
                // apart. The first exception stops the remaining ones and is logged with the
                // command text that was being sent.
                for (int i = 0; i < 20; i++) {
                    s = m_properties.getProperty("cop." + Integer.toString(i));
                    if (s != null) {
                        cmd.setBuffer(HexUtils.convert(s));
                        copController.sendCommand(cmd);
                        Thread.sleep(20);
                    }
                }
            } catch (Exception ex) {
                Logger.error(s, ex);
            }
            copController.start();
        }
        return respBuf;
    }

    /**
     * Blocks, polling every 300 ms, until the AT list has run. An interrupt returns null without
     * cancelling the timer.
     */
    public String processAtResponses(Log Logger) {
        while (!m_atHelper.hasRun()) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ex) {
                return null;
            }
        }
        m_timer.cancel();
        m_timer = null;
        String[] response = m_atHelper.getResponses();
        String iccid = null;
        StringBuffer failedInitialization = new StringBuffer();
        try {
            // The last response belongs to the CID command added by runAtCommands. The ICCID is
            // the text between its first ':' and first '\r'.
            String iccidData = response[response.length - 1].trim();
            if (iccidData.indexOf("ERROR") < 0) {
                iccid = iccidData.substring(iccidData.indexOf(':') + 1, iccidData.indexOf('\r'));

                String cpin = m_atHelper.getAt().sendAt("+CPIN?");
                // The SIM is treated as ready only when the +CPIN? reply contains "REA"; otherwise
                // a PIN problem is reported.
                if (cpin.indexOf("REA") < 0) {
                    failedInitialization.append("SIM/PIN required\n");
                }
            } else {
                // Clearing the CID response keeps processAt from listing the missing SIM as a
                // failed command.
                response[response.length - 1] = null;
                iccid = "NO SIM";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        processAt(failedInitialization, response, m_atHelper.getCommands());

        if (failedInitialization.length() > 0) {
            System.out.println(failedInitialization);
            Logger.error(failedInitialization);
        }
        
        Logger.info("IMEI:" + imei + ", ICCID:" + iccid 
                + "\r\nLog level:" + logLevel);

        getFw(Logger);
        
        return iccid;
    }

    /**
     * Parses the init commands with one spare slot, records whether any of them sets SJOTAP=, and
     * puts the CID command in the last slot. The list is then sent on a new timer thread with no
     * delay, so this method returns before the commands finish.
     */
    public void runAtCommands(Properties properties, IAtManager atManager) {
        String[] atCommands = parseInitAtCommands(properties, 1);
        if (atCommands == null) {
            // No init commands configured: only the CID command is sent
            atCommands = new String[1];
        }

        m_sjotapSet = false;
        for (int i = 0; i < atCommands.length; i++) {
            boolean doAt = atCommands[i] != null;
            if (doAt) {
                if (atCommands[i].indexOf("SJOTAP=") >= 0) {
                    m_sjotapSet = true;
                }
            }
        }

        atCommands[atCommands.length - 1] = getCIDCommand();
        m_atHelper = new AtListSender(atCommands, atManager);

        m_timer = new Timer();
        m_timer.schedule(new CallBackIntTimerTask(m_atHelper, -1), 0);
    }

    protected abstract String getCIDCommand();
        
    protected abstract void getFw(Log Logger);
        
    public abstract void initiateInternalReset();
    
    public abstract boolean isGsmJammingSupported(IAtManager m_atHelper);
}
