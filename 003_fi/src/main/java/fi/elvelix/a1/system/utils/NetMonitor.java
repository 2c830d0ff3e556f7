package fi.elvelix.a1.system.utils;

import com.galsatia.io.ATStringConverter;

import fi.elvelix.a1.system.at.IAtManager;
import fi.elvelix.a1.system.at.IUrcHandler;
import fi.elvelix.a1.system.event.IEventDispatcher;
import fi.elvelix.a1.system.event.SimpleEvent;

import java.io.IOException;

import org.apache.commons.logging.Log;

/**
 * Thread that monitors network status and notifies when it changes. Also responsible for
 * handling status flags from battery
 */
public class NetMonitor extends Thread
        implements IUrcHandler {

    /**
     * Expected trimmed lengths of the last "+CREG:" text, used to tell the URC forms from the
     * query response form.
     */
    private static final int CREG_LENGTH_URC_MODE_1 = 8;
    private static final int CREG_LENGTH_URC_MODE_2 = 28;
    private static final int CREG_LENGTH_AT_RESPONSE = 30;
    private static final String NETMON = "[NetMon] ";
    /**
     * Shared by all instances. Read in createEvent each time the network becomes home or roaming.
     */
    private static boolean m_GPRCClassLimit = true;
    public static final int NET_NOT_REGISTERED = 0;
    public static final int NET_HOME = 1;
    public static final int NET_NOT_REGISTERED_SEARCHING = 2;
    public static final int NET_REGISTRATION_DENIED = 3;
    public static final int NET_UNKNOWN = 4;
    public static final int NET_ROAMING = 5;
    public static final int NET_STATUS_NOT_AVAIL = 6;
    private static Log m_log;
    private static IAtManager m_atManager;
    private static NetMonitor m_instance;
    private static IEventDispatcher m_target;
    private final static String CREG = "+CREG:";
    private boolean m_batteryMonitoringEnabled;
    private int m_previousTempStatus = 0;
    /**
     * Minimum gap between two battery-low events: 30 minutes.
     */
    private long BATT_LOW_TIMEOUT = 1000 * 60 * 30;
    private long battLowTime = 0;
    private final String SH = " -> Shutdown!";
    private final String CIEV = "\r\n+CIEV";
    private final String SBC = "\r\n^SBC";
    private final String SCTM = "\r\n^SCTM_";
    private String m_urc;
    private boolean m_running;
    /**
     * Holds {registration status, LAI}. It is replaced by a new array on each update, never
     * modified in place, so an array returned earlier by getNetworkStatus stays unchanged.
     */
    private static int[] m_status = {NET_STATUS_NOT_AVAIL, 0};

    public NetMonitor(final IAtManager manager, final Log log) {
        m_atManager = manager;
        m_log = log;
    }

    public void setBatteryUrcMonitoring(final boolean enable) {
        this.m_batteryMonitoringEnabled = enable;
    }

    public void setEventDispatcher(final IEventDispatcher eventDispatcher) {
        m_target = eventDispatcher;
    }

    /**
     * Get the instance of the monitor
     * @return the initialized monitor
     */
    public static NetMonitor getInstance() {
        if (m_instance == null) {
            throw new IllegalStateException(NETMON + " init.");
        }
        return m_instance;
    }

    public void initialize() {
        // Must run before getInstance is used, which otherwise throws IllegalStateException.
        m_instance = this;

        // Start the monitoring thread
        if (m_running == false) {
            start();
        }
        // The handler is registered after the thread starts, so a URC that arrives early still
        // reaches a waiting consumer.
        m_atManager.addUrcHandler(NETMON, m_instance);
        try {
            checkNetworkNow();
        } catch (Exception e) {
            m_log.error(NETMON + "init");
        }

    }

    /**
     * Called when an urc comes in
     * @param at
     */
    public void handleUrc(final String at) {
        // Do we have CREG as part of the AT string, if we
        //do let's verify. Don't check mode/status as there might not be
        //x number if + sign was given
        //e.g. AT+CREG<CR><LF><LF><CR><LF><CR><LF><CR><LF><CR><LF>+CREG: 0,1<CR><LF><LF><CR><LF>OK
        if (at.indexOf(CREG) >= 0) {
            // The CREG constant serves as the lock between the URC callback and run(). Only the
            // latest URC is kept, so one that arrives before the thread reads the previous one
            // replaces it.
            synchronized (CREG) {
                // Verified in the monitoring thread
                m_urc = at;
                CREG.notifyAll();
            }
        } else if (m_batteryMonitoringEnabled == true) {
            if (at.startsWith(CIEV)) {
                if (at.indexOf("battchg") != -1) {
                    switch (at.charAt(at.indexOf(",") + 1)) {
                        case '0':
                        case '1':
                            // A charge level of 0 or 1 dispatches at most one battery-low event
                            // per BATT_LOW_TIMEOUT.
                            if ((battLowTime == 0) || ((battLowTime + BATT_LOW_TIMEOUT) < System.currentTimeMillis())) {
                                // battery low event
                                final SimpleEvent battLow = new SimpleEvent(20);
                                m_target.dispatchEvent(battLow);
                                battLowTime = System.currentTimeMillis();
                            }
                            break;
                        case '2':
                            break;
                        case '3':
                            break;
                    }
                }
            } else if (at.startsWith(SBC)) {
                // Takes the text after ": ". Texts with "Over" and "warn" send 4, other texts with
                // "Over" send 3, and everything else sends 0.
                final String status = at.substring(at.indexOf(':') + 2).trim();
                m_log.warn("[Batt] " + status + SH);
                if ((status != null) && (status.indexOf("Over") >= 0)) {
                    if (status.indexOf("warn") > 0) {
                        send(22, new Integer(4));
                    } else {
                        send(22, new Integer(3));
                    }
                } else {
                    send(22, new Integer(0));
                }
            } else if (at.startsWith(SCTM)) {
                // A value other than an integer throws NumberFormatException out of handleUrc.
                final int temp = Integer.parseInt(at.substring(at.indexOf(':') + 2).trim());
                switch (temp) {
                    case -1:
                        m_log.warn("Undertemp.");
                        // The warning levels dispatch an event only on a change from the previous
                        // level. The fatal levels -2 and 2 always send event 22.
                        if (m_previousTempStatus != -1) {
                            createTempEvent(temp);
                        }
                        break;
                    case -2:
                        m_log.fatal("Undertemp." + SH);
                        send(22, new Integer(temp));
                        break;
                    case 1:
                        m_log.warn("Overtemp.");
                        if (m_previousTempStatus != 1) {
                            createTempEvent(temp);
                        }
                        break;
                    case 2:
                        m_log.fatal("Overtemp." + SH);
                        send(22, new Integer(temp));
                        break;
                    case 0:
                        m_log.info("Temp OK.");
                        if (m_previousTempStatus != 0) {
                            createTempEvent(temp);
                        }
                        break;
                    default:
                }
                // Stored for every value, including unknown ones, so the change detection compares
                // against the last value reported.
                m_previousTempStatus = temp;
            }
        }
    }

    private void setStatus(final String at, final boolean isUrc) {
        // Stays at "not available" if parsing throws before the assignment.
        final int[] status = {NET_STATUS_NOT_AVAIL, 0};
        try {
            status[0] = parseRegistrationStatus(at, isUrc);
            status[1] = getLAI();
            m_log.info(NETMON + "LAI:" + status[1] + "," + at.trim());
            if (status[0] == NET_REGISTRATION_DENIED) {
                m_log.warn(NETMON + "Network Registration denied");
            }

            // An event is dispatched only when the status or the LAI differs from the stored pair.
            if (!isSameStatus(m_status, status)) {
                createEvent(status);
            }
            m_status = status;
        } catch (final IllegalArgumentException e) {
            m_log.warn(NETMON + e.getMessage());
        }
    }

    /**
     * Parses the registration status from the last CREG string, either from a URC
     * or from the AT response to CREG?. LAI information is not parsed here.
     *
     * @param atResponse string with mode and status. When input is from URC mode 1, the
     *                   string is: "\nurc: REG. STATUS" else: "\nurc: URC MODE, REG.
     *                   STATUS". When input is from AT, the string is: "\r\n+CREG:
     *                   URC MODE, REG. STATUS, LOCATION AREA, CELL ID"
     * @return the registration status
     * @throws IllegalArgumentException if a URC has an unexpected length
     */
    private static int parseRegistrationStatus(final String atResponse, final boolean isUrcResponse) {
        //Filtering is always done against the last CREG string
        final String lastCregString = atResponse.substring(MiscUtils.lastIndexOf(CREG, atResponse, atResponse.length() - 1), atResponse.length()).trim();
        System.out.println("parseRegistrationStatus lastCregString: " + lastCregString);
        int status;
        if (isUrcResponse) {
            // Length 8 or 28 is a URC. Length 30 is handled as a query response even when it
            // arrives as a URC. Any other length throws and is logged by setStatus.
            if ((lastCregString.length() == CREG_LENGTH_URC_MODE_1)
                    || (lastCregString.length() == CREG_LENGTH_URC_MODE_2)) {
                System.out.println("parseRegStatusFromCregUrc");
                status = parseRegStatusFromCregUrc(lastCregString);
            } else if (lastCregString.length() == CREG_LENGTH_AT_RESPONSE) {
                System.out.println("parseRegStatusFromAtResponse");
                status = parseRegStatusFromAtResponse(lastCregString);
            } else {
                throw new IllegalArgumentException("Invalid CREG string!");
            }
        } else {
            System.out.println("parseRegStatusFromAtResponse");
            status = parseRegStatusFromAtResponse(lastCregString);
        }
        return status;
    }

    private static int parseRegStatusFromAtResponse(final String atResponse) {
        // The status is the single digit after the first comma. A character that is not a digit
        // gives -1.
        return Character.digit(atResponse.charAt(atResponse.indexOf(',') + 1), 10);
    }

    private static int parseRegStatusFromCregUrc(final String urc) {
        // The status is the single digit two characters after the colon, which skips ": ".
        return Character.digit(urc.charAt(urc.indexOf(':') + 2), 10);
    }

    private static boolean isSameStatus(final int[] before, final int[] after) {
        if (before[0] == after[0] && before[1] == after[1]) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Queries the network registration status and updates the stored status
     *
     * @throws IOException if the response doesn't contain OK
     */
    public void checkNetworkNow()
            throws IOException {
        // check that we get correct response ok
        final String status = m_atManager.sendAt("+CREG?");
        if (status.indexOf("OK") == -1) {
            throw new IOException(NETMON + "Init err: " + status);
        }
        setStatus(status, false);
    }

    /** Main thread that handles the CREG URC messages */
    
    public void run() {
        // The loop always waits on CREG. A pending URC is handled first, while the lock is held.
        m_running = true;
        while (m_running) {
            synchronized (CREG) {
                if (m_urc != null) {
                    setStatus(m_urc, true);
                    m_urc = null;
                }
                if (m_urc == null) {
                    try {
                        // The wait ends after 15 s even without a notify, so m_running is checked
                        // again.
                        CREG.wait(15000L);
                    } catch (final InterruptedException e) {
                    }
                }
            }
        }
    }

    int getLAI() {
        try {
            // Any failure of the query or of parsing gives LAI 0.
            return parseLaiFromCops(m_atManager.sendAt("+COPS?"));
        } catch (final Exception e) {
            return 0;
        }
    }

    private int parseLaiFromCops(final String response) {
        // The response needs "OK", at least 14 characters and a comma. Otherwise the LAI is 0.
        if ((response.indexOf("OK") == -1) || (response.length() < 14)) {
            return 0;
        }

        int begin;
        final int coma = response.indexOf(',');
        if (coma == -1) {
            return 0;
        }

        String lai = "";

        // Skips the three characters that follow the comma and reads up to the next double quote.
        begin = coma + 4;
        try {
            final String locData = response.substring(begin, response.indexOf('\"', begin));
            //a 20 char LAI is UCS2 hex encoded
            if (locData.length() == 20) {
                lai = ATStringConverter.UCS2Hex2Java(locData);
                return Integer.parseInt(lai);
            } else {
                lai = locData;
                return Integer.parseInt(lai);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the last known network status
     *
     * @return registration status and LAI
     */
    public static int[] getNetworkStatus() {
        return m_status;
    }

    /**
     * Check network status.
     *
     * @param updateStatus If True, will update status from network
     * @param useRoaming If True, then even Roaming status is acceptable
     * @return True if status is good, otherwise false
     * @throws IOException
     */
    public boolean isNetworkAvailable(final boolean updateStatus, final boolean useRoaming)
            throws IOException {
        if (updateStatus) {
            checkNetworkNow();
        }
        final int status = getNetworkStatus()[0];

        return (status == NET_HOME) || (useRoaming && (status == NET_ROAMING));
    }

    private static void createEvent(final int[] status) {
        // The GPRS class command is sent only when registered at home or roaming. Event 9 is sent
        // for every status change.
        if (status[0] == NET_HOME || status[0] == NET_ROAMING) {
            try {
                if (m_GPRCClassLimit) {
                    if (Platform.GSM == 5 || Platform.GSM == 6 || Platform.GSM == 7) {
                        m_log.debug(NETMON + "GPRS Class 10:" + m_atManager.sendAt("^SGCONF=10"));
                    } else {
                        m_log.debug(NETMON + "GPRS Class 10:" + m_atManager.sendAt("^SGCONF=,,10"));
                    }
                }
            } catch (Exception ex) {
            }
        }
        // network change event
        send(9, status);
    }

    private static void send(final int eventId, final Object dataObject) {
        // Events are dropped silently while no dispatcher is set, for example after release().
        if (m_target != null) {
            final SimpleEvent event = new SimpleEvent(eventId);
            event.setDataObject(dataObject);
            m_target.dispatchEvent(event);
        }
    }

    /**
     * Called in application shutdown. Note that static objects should also be nulled out
     * to prevent memory leaks
     */
    public static void release() {
        if (m_atManager != null) {
            m_atManager.removeUrcHandler(NETMON);
        }
        m_target = null;
        // Resets the status to "not available", so a later comparison treats the next known status
        // as a change.
        m_status = new int[]{NET_STATUS_NOT_AVAIL, 0};
        m_instance = null;
    }

    /**
     * Method to limit GPRS class to 10 if user wants
     * to. Default is true.
     * @param setGPRS boolean
     */
    public static void limitGprsClass(final boolean setGPRS) {
        m_GPRCClassLimit = setGPRS;
        if (m_GPRCClassLimit) {
            try {
                // The "AT^SGCONF=10" command is always sent first. The branch below sends a
                // second, platform-dependent command.
                m_atManager.sendAt("AT^SGCONF=10");
                if (Platform.GSM == 5 || Platform.GSM == 6 || Platform.GSM == 7) {
                    m_atManager.sendAt("AT^SGCONF=10");
                } else {
                    m_atManager.sendAt("^SGCONF=,,10");
                }
            } catch (Exception ex) {
            }
        }
    }

    private void createTempEvent(final int temp) {
        // Only the levels 0, 1 and -1 map to events (17, 18 and 19). Other values send nothing.
        switch (temp) {
            case 0:
                send(17, null);
                break;
            case 1:
                send(18, null);
                break;
            case -1:
                send(19, null);
                break;
            default:
        }
    }
}
