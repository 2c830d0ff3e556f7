/*
 * Brings up the modem and its co-processor at start-up. checkGsmPlatform, prepareLogManager and
 * getImei query the modem and set up logging, and configureCoprocessor probes the co-processor
 * over the bus and records its versions in a CopState. runAtCommands must run before
 * processAtResponses, because it creates atPort and pollTimer. A timer then runs the init
 * commands, and processAtResponses waits for them, reads the ICCID from the last reply and logs
 * errors. Subclasses supply the ICCID command and a final report hook.
 */
package fi.elvelix.device.control;

import org.apache.commons.logging.Log;
import fi.elvelix.a11.commands.ValueListCommand;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.atcommand.frame.Frame;
import fi.elvelix.a1.system.cop.ICopV1Command;
import fi.elvelix.atcommand.session.AtCommandApi;
import fi.elvelix.atcommand.session.ByteUtils;
import fi.bluepoint.utils.HexUtils;
import fi.elvelix.a1.system.spi.ISpiConnection;
import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.a1.system.utils.IProperty;
import fi.elvelix.file.store.ModemConfig;
import fi.elvelix.file.store.PersistentProperties;
import fi.elvelix.file.store.PropertyList;
import fi.elvelix.a1.system.utils.CallBackIntTimerTask;
import fi.elvelix.log.FileLogger;
import fi.elvelix.log.LogService;
import fi.elvelix.protocol.message.InfoRequest;
import fi.elvelix.protocol.message.StringListMessage;
import java.io.IOException;
import java.util.Timer;

/**
 * this implements modem-specific initialization
 */

public abstract class ModemInitializer implements Reporter {

    /**
     * Stored by prepareLogManager and printed in the summary line of processAtResponses.
     */
    private long logLevel;
    /**
     * Set by getImei to the trimmed IMEI text and later printed by processAtResponses.
     */
    private String imei;
    /**
     * Created in runAtCommands; processAtResponses reads its ready flag, responses and commands.
     */
    protected ByteUtils atPort;
    /**
     * Created in runAtCommands, then cancelled and cleared once the responses are ready.
     */
    private Timer pollTimer;

    /**
     * Matching is by substring, so the order of tests matters: "TC65i-X" contains "TC65i", which
     * contains "TC65", so the longer names must be tested first. Only EHS5, ELS61 and BGS5 select
     * a pin set; any unknown reply gives model code 0.
     */
    public final void checkGsmPlatform(AtCommandApi api) {
        String rawModel = api.sendCommand("I");

        if (rawModel.indexOf("EHS5") >= 0) {
            ModemConfig.modelCode = 6;
            ModemConfig.setA11Pins();
        } else if (rawModel.indexOf("ELS61") >= 0) {
            ModemConfig.modelCode = 7;
            ModemConfig.setA11Pins();
        } else if (rawModel.indexOf("BGS5") >= 0) {
            ModemConfig.modelCode = 5;
            ModemConfig.setA9NEXPins();
        } else if (rawModel.indexOf("TC65i-X") >= 0) {
            ModemConfig.modelCode = 3;
        } else if (rawModel.indexOf("EGS5") >= 0) {
            ModemConfig.modelCode = 4;
        } else if (rawModel.indexOf("TC65i") >= 0) {
            ModemConfig.modelCode = 2;
        } else if (rawModel.indexOf("TC65") >= 0) {
            ModemConfig.modelCode = 1;
        } else {
            ModemConfig.modelCode = 0;
        }

    }

    /**
     * If log.propertiesFile is set, the level settings come from that persistent file under
     * logpath. If loading it throws, they fall back to atgparams.
     */
    public final long prepareLogManager(LogService logger, PropertyList atgparams, IFileUtil store) {
        String logpath = atgparams.getStringOrDefault("log.path", "a:/log/");
        String propfile = atgparams.getString("log.propertiesFile");

        PropertyList settings = atgparams;
        try {
            if (propfile != null) {
                PersistentProperties file = new PersistentProperties(store, propfile, logpath);
                file.reset();
                settings = file;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The level and the file-log switch are read from settings, while the log file name, file
        // count and size below always come from atgparams.
        logLevel=settings.longAt(-785083219);
        logger.setLevelFromCode(logLevel);

        try {
            // Defaults to 5 when the key is absent; a value of 0 turns file logging off entirely.
            int fileLogLevel = settings.getIntOrDefault(-1178863236, 5);
            if (fileLogLevel!=0) {
                store.createDir("a:/log/");
                String logfile = "a:/log/"+atgparams.getStringOrDefault(-2059005030, "");
                FileLogger flog = new FileLogger(logfile, fileLogLevel);
                logger.addSink(flog, "FileLog");

                // Up to 3 files of 5120 each unless atgparams overrides them; any failure in this
                // block is swallowed, leaving only the level set above.
                int nf=atgparams.getIntOrDefault(-1878317186, 3);
                flog.maxFiles = nf;
                int mf=atgparams.getIntOrDefault(1901847305, 5120);
                flog.maxFileSize = mf;
            }
        } catch (Exception e) { }

        return logLevel;
    }

    public final Long getImei(AtCommandApi api) {
        imei = api.sendCommand("+CGSN");
        // skip the echoed command, if present
        int echo = 0;
        // 7 is the length of "AT+CGSN". The line-end search starts at echo+3, past a CR/LF that
        // directly follows the echo. For example, "AT+CGSN\r\n351234\r\nOK" gives echo 7, and the
        // first CR from index 10 ends the number.
        if (imei.indexOf("AT+CGSN") >= 0)
            echo = 7;
        int cr = imei.indexOf((char)13, echo+3);
        if (cr<0) cr=imei.length();
        int lf = imei.indexOf((char)10, echo+3);
        if (lf<0) lf=imei.length();
        int end = Math.min(cr, lf);
        // Trimming drops the CR/LF left after the echo. A reply that is not numeric makes
        // parseLong throw NumberFormatException to the caller.
        imei = imei.substring(echo, end).trim();
        return new Long(Long.parseLong(imei));
    }

    /**
     * Adds one LF-terminated line for each non-null reply that lacks OK, pairing it with the
     * command at the same index. Null slots are skipped, and any exception is written into the
     * buffer instead of thrown.
     */
    private static void appendErrors(StringBuffer sb, String[] results, String[] commands) {
      try {
        if (results==null) {
            sb.append("no AT responses!");
            return;
        }
        for (int i=0; i<results.length; i++) {
            if (results[i]==null) continue;
            if (results[i].indexOf("OK")==-1) {
                sb.append("[SYSW] err:");
                sb.append(commands[i]);
                sb.append(" response: ");
                sb.append(results[i]);
                sb.append((char)10);
            }
        }
      } catch (Exception e) {
        sb.append("[SYSW] err:"+e);
      }
    }

    /**
     * Sends two identical 18-entry requests with header 0xF8. It returns the first only when both
     * agree, and otherwise null so the caller retries.
     */
    private static StringListMessage probeFrames(ICopDriver bus) throws IOException {
        boolean ok=true;
        StringListMessage r1 = new StringListMessage(18, 0, 0);
        r1.setHeader(0xF8);
        bus.sendCommand(r1);
        StringListMessage r2 = new StringListMessage(18, 0, 0);
        r2.setHeader(0xF8);
        bus.sendCommand(r2);
        byte[] d1=r1.getData();
        byte[] d2=r2.getData();
        // the first 8 bytes of both reads must agree
        int i;
        for (i=0; i<d1.length-1; i++) {
                if (i<8) {
                    if (d1[i]!=d2[i]) {
                      ok=false;
                        break;
                    }
                } else {
                    break;
                }
            }

        return ok?r1:null;
    }

    /**
     * Sends an InfoRequest as a two-phase read and returns the reply strings. Any failure,
     * including a reply of another message type, is rethrown as IOException carrying the cause
     * text.
     */
    private static String[] getInfoBlock(int blockNumber, ICopDriver bus) throws IOException {
      try {
          InfoRequest req=new InfoRequest(1);
          StringListMessage res=(StringListMessage)bus.sendTwoPhaseReadCommand(req);
        return res.getStrings();
      } catch (Exception e) {
        throw new IOException("cause:"+e);
      }
    }

    public final void shutdown(ICopDriver bus) {
      bus.release();
    }

    /**
     * Probes the co-processor frame, decodes its version and features into copState, then sends the
     * setup frames; the returned buffer holds info or error text.
     */
    public final StringBuffer configureCoprocessor(IProperty copSettings, CopState copState, ICopDriver bus, Log logger, Environment env) throws IOException {
    // Feature bits and modelCodeA are cleared before probing, so a failed probe does not leave
    // values from an earlier run.
    copState.setFeatures(0);
    ModemConfig.modelCodeA=0;

    // Delayed events are enabled only when the property is exactly "true".
    bus.setDelay("true".equals(copSettings.getProperty("cop.delay.events")));

        StringBuffer sb = new StringBuffer(80);
        ISpiConnection ctrl=env.getAndInitializeCopInterface(bus);

        ICopV1Command l = env.createPlainCopCommand();

        // Tries up to 100 probe pairs. If none agree, a single unchecked read is used instead, so
        // result is always filled.
        int retry=100;
        StringListMessage mg=null;
        while (mg==null && retry-->0) {
            mg = probeFrames(bus);
            System.out.println("get atm: " + mg);
        }
        if (mg==null) {
            mg = new StringListMessage(18, 0, 0);
            mg.setHeader(0xF8);
            bus.sendCommand(mg);
        }
        byte[] result = mg.getData();

        // A first byte of -2 means no co-processor software. Everything else, including
        // bus.start(), sits in the else branch, so in that case only the message is returned.
        if (result[0]==-2) {
        sb.append("COPSW not installed!"); Frame.formatVersion=-1;
        } else {
            // Byte 0 is read unsigned, but the clamp that follows tests the signed byte. So 7
            // becomes 5, while 0x80 to 0xFD keep their unsigned value.
            Frame.formatVersion=0xFF&result[0];
            // versions from 5 up are handled as 5
            if (result[0]>=5) Frame.formatVersion=5;

            int[] results = copState.getCopSwVersion();
          // Each version byte is split into two decimal digits. For example, byte 3 = 23 gives 2
          // and 3.
          results[0]=(0xFF&result[3])/10;
          results[1]=(0xFF&result[3])%10;
          results[2]=0xFF&result[4];
          results[3]=(0xFF&result[5])/10;
          results[4]=(0xFF&result[5])%10;
          // Bytes 10 to 13 form a big-endian int. It is stored both as the generation and in
          // Frame.errorCount.
          int x = (0xFF&result[10])<<24|(0xFF&result[11])<<16|(0xFF&result[12])<<8|(0xFF&result[13]);
          copState.copGeneration = x;
          Frame.errorCount=x;
          // The processor version is read from byte 14 only when the generation is above 4;
          // otherwise it is 0.
          x=x>4?(0xFF&result[14]):0;
          copState.processorVersion = x;
          results[5] = (0xFF&result[15])<<24|(0xFF&result[16])<<16|(0xFF&result[17])<<8|(0xFF&result[18]);
          copState.copBuild=results[5];

            try {
              // Keeps the text after the first ';' of the second string; with no ';', indexOf
              // gives -1 and the whole string is kept.
              String mbnInfo = getInfoBlock(1, bus)[1];
              sb.append(mbnInfo.substring(mbnInfo.indexOf(';')+1));
            } catch (Exception e) {
              sb.append("no info");
            }

        try {
            ISpiConnection o=env.getCopInterface();
          // The bus is re-initialized only when the environment's interface has changed since the
          // start of this method.
          if (ctrl!=o) {
            bus.initializeInterface(o);
        }
        } catch (Exception e) {
            logger.error("COP init error:"+e);
        }

            // The reply to status request 1,6 is combined with the original probe data to derive
            // the features.
            StringListMessage cpu = new StringListMessage(7, 0, 0);
            cpu.setHeader(0xF8);
            cpu.setStatus(1, 6);
        bus.sendCommand(cpu);
        copState.processFeatureInfo(result, cpu.getData());

        ValueListCommand v = new ValueListCommand();
        bus.sendCommand(v);
        copState.capabilities = v;

        // request app version info
            StringListMessage info = new StringListMessage(7, 0, 0);
            info.setHeader(0xF8);
            info.setStatus(1, 5);
        bus.sendCommand(info);
        result = info.getData();
        // A positive byte 6 is reported as a bootloader error. The bootloader version is built
        // from bytes 3 and 4; for example, 12 and 7 give "1.2.7".
        if (result[6]>0)
            logger.error("COP bootloader error:"+(0xFF&result[6])+" active:"+result[5]);
          String ver=""+Integer.toString((0xFF&result[3])/10)+"."+(0xFF&result[3])%10+"."+(0xFF&result[4]);
          copState.bootLoaderVersion=ver;

        String line=null;
        try {
            // Sends the hex lines cop.0 to cop.19 that exist, pausing 20 ms after each. The first
            // failure stops the remaining lines and logs the failing line.
            for (int retData=0; retData<20; retData++) {
          line = copSettings.getProperty("cop."+retData);
                if (line!=null) {
                    l.setBuffer(HexUtils.convert(line));
                    bus.sendCommand(l);
                        Thread.sleep(20);
          }
            }
        } catch(Exception e) {
          logger.error(line, e);
        }

        // The bus is started only after every setup frame has been sent.
        bus.start();
       }

       return sb;
    }

    public final String processAtResponses(Log logger) {
        // Polls every 300 ms until the timer task has run all commands. An interrupt returns null
        // and leaves the timer running.
        while (!atPort.ready) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return null;
            }
        }
        pollTimer.cancel();
        pollTimer = null;
        String sim=null;
        String[] results = atPort.responses;
        StringBuffer sb = new StringBuffer();
        try {
            // The last reply belongs to getCIDCommand(), which runAtCommands puts in the final
            // slot. The ICCID is taken from after ':' up to the first CR.
            String iccid = results[results.length - 1].trim();
            if (iccid.indexOf("ERROR") < 0) {
                sim = iccid.substring(iccid.indexOf(':') + 1, iccid.indexOf((char) 13));
                String pinReply = atPort.api.sendCommand("+CPIN?");
                // A +CPIN? reply without "REA" adds a SIM/PIN note to the error text.
                if (pinReply.indexOf("REA") < 0) {
                    sb.append("SIM/PIN required\n");
                }
            } else {
                // Nulling the ERROR reply keeps appendErrors from reporting it, since the SIM
                // state is already logged as "NO SIM".
                results[results.length - 1] = null;
                sim = "NO SIM";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If parsing threw above, sim stays null and that null is what gets logged and returned.
        appendErrors(sb, results, atPort.commands);
        if (sb.length() > 0) {
            System.out.println(sb);
            logger.error(sb);
        }
        logger.info("IMEI:" + imei + ", ICCID:" + sim + (char) 13 + (char) 10 + "Log level:" + logLevel);
        reportResult(logger);
        return sim;
    }

    /**
     * Collects at.init.1 to at.init.64 into an array sized by the highest index found plus one
     * slot, fills that last slot with getCIDCommand(), and runs the commands on a timer.
     */
    public void runAtCommands(PropertyList props, AtCommandApi port) {
        StringBuffer propName = new StringBuffer(11);
        propName.append("at.init.");
        String init[] = null;
        // Counting down means the first key found is the highest index, and that index sizes the
        // array. For example, at.init.1 and at.init.3 give length 4: slots 0 and 2 filled, slot 1
        // null, slot 3 for the CID command.
        for (int i = 64; i > 0; i--) {
            propName.append(i);
            String ifnset = props.getString(propName.toString());
            if (ifnset != null) {
                if (init == null) {
                    init = new String[i+1];
                }
                init[i-1] = ifnset;
            }
            // Cuts the buffer back to the 8 characters of "at.init." for the next index.
            propName.delete(8, propName.length());
        }
        // If no at.init key exists the array holds only the slot for getCIDCommand().
        String atinit[] = init != null ? init : new String[1];
        for (int i = 0; i < atinit.length; i++) {
            if (atinit[i] != null) {
                atinit[i].indexOf("SJOTAP=");
            }
        }
        atinit[atinit.length - 1] = getCIDCommand();

        // The timer task runs the commands at delay 0 on the timer's thread; processAtResponses
        // later waits on atPort.ready.
        atPort = new ByteUtils(atinit, port);
        pollTimer = new Timer();
        pollTimer.schedule(new CallBackIntTimerTask(atPort, -1), 0L);
    }

    protected abstract String getCIDCommand();

    protected abstract void reportResult(Log logger);
}
