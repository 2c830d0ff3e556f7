/*
 * Drives a serial WLAN module through text AT commands, binary data chunks and host interface
 * commands, and routes everything the module sends back. Callers block in the send methods while
 * the module's reader side delivers bytes to the handle methods. Those handlers fill a volatile
 * response field and wake waiters through the shared SEND_LOCK, or, for URCs, hand the message to
 * the socket manager, the HTTP manager, registered listeners or a reset thread. An operating-mode
 * field (idle, client, limited AP) gates which operations may run, and mode-changing calls must go
 * through idle. Initialization, resets and the watchdog are delegated to a WlanModuleInitializer
 * created in the constructor, and ordinary AT commands are refused until it reports the module
 * initialized.
 */
package fi.elvelix.a11.system.wlan;

import fi.elvelix.a1.system.Sysw;
import fi.elvelix.a1.system.event.IEventDispatcher;
import fi.elvelix.a1.system.event.SimpleEvent;
import fi.elvelix.a1.system.utils.Platform;
import fi.elvelix.a11.system.wlan.client.IWlanHttpRequestSender;
import fi.elvelix.a11.system.wlan.client.IWlanSocketListener;
import fi.elvelix.a11.system.wlan.client.WlanAccessPoint;
import fi.elvelix.a11.system.wlan.client.WlanHttpRequestPropertyContainer;
import fi.bluepoint.utils.HexUtils;

import java.io.IOException;
import java.util.Vector;

import org.apache.commons.logging.Log;

/**
 * Acts both as the public module API (IWlanModuleManager) and as the sink for incoming module data
 * (IWlanDataHandler), so one object holds the pending flags that tie each reply to the sender
 * waiting for it.
 */
public class WlanModuleManager implements IWlanModuleManager, IWlanDataHandler {

    Sysw m_sysw;

    /**
     * Transport that writes command and chunk bytes to the module; it is set through
     * setAtCommandSender rather than the constructor, so every send method needs it assigned
     * first.
     */
    protected IWlanAtCommandSender m_atSender;

    /**
     * Shared by every instance. A notifyAll from any response handler wakes every waiting sender,
     * and each sender keeps waiting until its own response field is filled or its timeout ends.
     */
    private static final Object SEND_LOCK = new Object();

    /**
     * Wait used by the sendAt and sendInitAt overloads that take no timeout.
     */
    private static final int DEFAULT_AT_TIMEOUT = 3000; //ms

    /**
     * Upper bound for the length-based timeout computed in sendDataChunk(byte[]).
     */
    private static final int MAX_DATA_CHUNK_TIMEOUT = 60000; //ms

    public static final int MAX_CONNECTION_ID_VALUE = 16;

    private static final String URC_DISCONNECT = "DISCONNECT ";

    private static final String URC_RESET = "APP Reset";

    private static final String URC_FW_STARTED = "Serial2WiFi APP";

    static final int AT_FAIL_RESET_LIMIT = 5;

    /**
     * Static, so sendHttpRequest lets only one HTTP request run at a time across all instances.
     */
    private static final Object HTTP_REQUEST_LOCK = new Object();

    /**
     * Static lock that keeps startHttpServer's registration and AT sequence from interleaving with
     * another start.
     */
    private static final Object HTTP_SERVER_START_LOCK = new Object();

    private static final Object MODULE_INIT_LOCK = new Object();

    private Log m_log;

    /**
     * Reply buffers written by the handle methods under SEND_LOCK and read by the waiting sender;
     * m_atResponse grows as fragments arrive, and the other two are each set once per reply.
     */
    private volatile byte[] m_atResponse, m_dataChunkResponse, m_hostInterfaceCommandResponse;

    /**
     * Set just before an AT command is written, so that handleModuleMessage appends incoming text
     * to m_atResponse only while a sender is waiting for it.
     */
    volatile boolean m_atCommandPending;

    private volatile boolean m_dataChunkPending, m_hostInterfaceCommandPending;

    private WlanModuleHttpManager m_httpManager;

    /**
     * True only between a successful AT+WA join in connectToAccesspoint and the next
     * handleAccessPointDisconnect.
     */
    private boolean m_connected;

    private WlanModuleSocketManager m_socketManager;

    //0 = idle, 1 = client, 2 = limited AP
    private volatile int m_operatingMode = 0;

    private Vector m_urcListeners;

    /**
     * Set once by release() and never cleared; exposed through isReleasing().
     */
    private volatile boolean m_releasing = false;

    private WlanIpPacketHandler m_ipPacketHandler;

    /**
     * Writer wrapping this manager, handed to the IP packet handler so it can send traffic back
     * through the module.
     */
    private IWlanModuleWriter m_ipInputStream;

    private IEventDispatcher m_eventDispather;

    private WlanModuleWatchdog m_wlanModuleWatchdog;

    private WlanModuleInitializer m_wlanModuleInitializer;

    /**
     * The initializer receives this manager, so the HTTP and socket managers, the writer and the
     * packet handler are all built before it; the watchdog is then taken from the initializer
     * instead of being created here.
     */
    WlanModuleManager(IEventDispatcher eventDispatcher) {

        m_sysw = Sysw.getInstance();
        m_log = (Log) m_sysw.getLogManager();
        m_eventDispather = eventDispatcher;
        m_httpManager = new WlanModuleHttpManager(this, m_log);
        m_socketManager = new WlanModuleSocketManager(this, m_log);
        m_ipInputStream = new WlanModuleWriter(this);
        m_ipPacketHandler = new WlanIpPacketHandler(m_ipInputStream, Platform.createConnector(), m_log);
        m_wlanModuleInitializer = new WlanModuleInitializer(this, m_log, m_sysw, m_eventDispather);
        m_wlanModuleWatchdog = m_wlanModuleInitializer.getWlanModuleWatchdog();
    }

    void setAtCommandSender(IWlanAtCommandSender sender) {

        // Must be called before any send, since each send method writes through m_atSender without
        // a null check.
        m_atSender = sender;
    }

    /**
     * Initializes the WLAN module.
     *
     * @throws IOException if initialization fails
     */
    public void initializeModule() throws IOException {

        m_wlanModuleInitializer.initializeModule();
    }

    public boolean deInitializeModule() {

       // Delegates to the initializer and returns its result unchanged.
       return m_wlanModuleInitializer.deInitializeModule();
    }

    public boolean isModuleInitialized() {
        return m_wlanModuleInitializer.isInitialized();
    }

    public void makeHardResetToModule() throws IOException {

        m_wlanModuleInitializer.makeHardResetToModule();
    }

    public void makeSoftResetToModule() throws IOException {

        // The disconnect throws unless the module is in client mode, so in idle or AP mode this
        // step is silently skipped and only the reset runs.
        try {
            //disconnect before the reset, failures are ignored
            disconnectFromAccessPoint();
        } catch (IOException ioe) { }

        m_wlanModuleInitializer.makeSoftResetToModule();
    }

    public String sendInitAt(String at, int timeout) throws IOException {
        // Passes initialization=true, which skips the initialized check in sendAt, so this is the
        // path usable while the module is still being set up; the text is converted with the
        // platform default charset.
        return new String(sendAt(at.getBytes(), timeout, true));
    }

    public String sendInitAt(String at) throws IOException {
        return sendInitAt(at, DEFAULT_AT_TIMEOUT);
    }

    /**
     * Sends the given AT command to the module and returns module's response.
     *
     * @param at AT command to send
     * @return module's response
     * @throws IOException if AT command fails
     */
    public String sendAt(String at) throws IOException {
        // Uses DEFAULT_AT_TIMEOUT (3000 ms) and the normal initialized check.
        return new String(sendAt(at.getBytes()));
    }

    /**
     * Sends the given AT command to the module and returns module's response.
     *
     * @param at AT command to send
     * @param timeout AT command timeout in ms
     * @return module's response
     * @throws IOException if AT command fails
     */
    public String sendAt(String at, int timeout) throws IOException {
        return new String(sendAt(at.getBytes(), timeout, false));
    }

    /**
     * Sends the given AT command to the module and returns module's response.
     *
     * @param at AT command to send
     * @return module's response
     * @throws IOException if AT command fails
     */
    public byte[] sendAt(byte[] at) throws IOException {
        return sendAt(at, DEFAULT_AT_TIMEOUT, false);
    }

    /**
     * Sends the given AT command to the module and returns module's response.
     *
     * @param command AT command as byte[]
     * @param timeout AT command timeout in ms
     * @return module's response
     * @throws IOException if AT command fails
     */
    public byte[] sendAt(byte[] command, int timeout) throws IOException {
        return sendAt(command, timeout, false);
    }

    /**
     * Synchronized on this instance, so only one AT command or data chunk is in flight per
     * manager. The method clears the reply buffer, marks the command pending, writes it, then
     * waits on SEND_LOCK until the accumulated reply ends in OK or contains ERROR, or the timeout
     * runs out. A timeout of 0 writes without waiting and returns the bytes "null" if nothing has
     * arrived. A negative timeout also skips waiting, but without a reply it returns null rather
     * than throwing.
     */
    synchronized byte[] sendAt(byte[] command, int timeout, boolean initialization) throws IOException {

        // Outside initialization, commands are rejected both while init or de-init is in progress
        // and before the module is initialized.
        if( !initialization && (m_wlanModuleInitializer.isInitializing()
                || !m_wlanModuleInitializer.isInitialized())) {
            //cannot send AT commands until init or de-init is ready
            throw new IOException("WLAN module not initialized, cannot send AT commands yet!");
        }

        //log at string, passwords hidden
        if( new String(command).indexOf("AT+WWPA=") >= 0) {
            m_log.trace("[WLAN] Sending AT: AT+WWPA=###hidden###");
        } else if( new String(command).indexOf("AT+WWEP1=") >= 0) {
            m_log.trace("[WLAN] Sending AT: AT+WWEP1=###hidden###");
        } else if( new String(command).indexOf("AT+WEBSERVER=1,") >= 0) {
            m_log.trace("[WLAN] Sending AT: AT+WEBSERVER=1,###hidden###");
        } else {
            m_log.trace("[WLAN] Sending AT: " + new String(command));
        }

        //prepare and send
        m_atResponse = null;
        // Cleared and set before writing, so a reply that arrives before this thread reaches the
        // wait is still captured by handleModuleMessage instead of being treated as an unsolicited
        // URC.
        m_atCommandPending = true;


        m_atSender.send(command);

        byte[] response = null;

        try {

            synchronized(SEND_LOCK) {

                int actualTimeout = timeout;

                // The loop recomputes the time left after each wake-up, because notifyAll on the
                // shared lock also fires for data chunk and host interface replies and for partial
                // text. For example, with 3000 ms and a wake at 1200 ms with only a partial line,
                // it waits again for about 1800 ms.
                if( timeout > 0 ){
                    long deadline = System.currentTimeMillis() + actualTimeout;
                    long remaining = actualTimeout;
                    while( remaining > 0 && (m_atResponse == null || !endsWithOkOrError(m_atResponse)) ){
                        SEND_LOCK.wait(remaining);
                        remaining = deadline - System.currentTimeMillis();
                    }
                }

                //get response
                if( m_atResponse != null ){
                    response = m_atResponse;
                }

                //reset pending state
                m_atCommandPending = false;
            }

            //if no resp and wasn't no timeout cmd
            if( response == null && timeout > 0 ){

                // A timeout is reported to the watchdog only once the module is initialized, so
                // failures during initialization do not count toward its failure handling.
                if (m_wlanModuleInitializer.isInitialized()) {
                    m_wlanModuleWatchdog.handleAtFail();
                }
                
                throw new IOException("AT command timed out!");
            }
        } catch( InterruptedException e ){
            
            e.printStackTrace();
            // Interruption is turned into an IOException; the pending flag is still cleared by the
            // finally block.
            throw new IOException("AT command interrupted!");

        } finally {
            m_atCommandPending = false;
            m_log.trace("[WLAN] AT command pending set to false.");
        }

        // Reached only when no exception was thrown, so the watchdog is kicked on a complete reply
        // or on a send with timeout 0, never on a timeout.
        m_wlanModuleWatchdog.kick();

        if( response != null ){
            m_log.trace("[WLAN] AT response: " + new String(response));
        } else {
            if( timeout == 0 ){ //command sent without waiting for a response
                m_log.trace("[WLAN] AT command had no timeout, response: " + response);
                return "null".getBytes();
            }
        }
        
        return response;
    }

    public void eraseAntennaCalibration() throws IOException {

        m_log.warn("[WLAN] Erasing antenna calibration!");
        // The command succeeds only if the reply contains OK anywhere.
        String resp = sendAt("AT+WLCALERASE");

        if( resp.indexOf("OK") < 0){
            throw new IOException("Erasing antenna calibration failed! " + resp);
        }

        m_log.warn("[WLAN] Antenna calibration erased!");
    }

    /**
     * Mode 0 is always accepted and acts as a reset. Any other mode is accepted only when the
     * current mode is idle or already equal to it. For example, calling it with 1 while in mode 2
     * throws, but calling it with 1 while in mode 1 succeeds.
     */
    void setOperatingMode(int mode) throws IOException {

        System.out.println("Setting WLAN operating mode to: " + mode);

        if( mode == 0 ){

            m_operatingMode = mode; //"reset"

        } else {
            requireIdleModeOrCurrentMode(mode);
            m_operatingMode = mode;
        }
    }

    /**
     * Throws only when the requested mode differs from the current one and the current one is not
     * idle.
     */
    private void requireIdleModeOrCurrentMode(int mode) throws IOException {

        if( mode != m_operatingMode &&
                m_operatingMode != 0){

            throw new IOException("WLAN is not in idle mode! " +
                    "Disconnect from any access point if in client mode or tear down the limited access point if in limited AP mode.");
        }
    }

    private void requireClientMode() throws IOException {

        if( m_operatingMode != 1 ){

            throw new IOException("WLAN is not in client mode! " +
                    "Close all open connections and connect to a WLAN access point.");
        }
    }

    private void requireLimitedApMode() throws IOException {

        if( m_operatingMode != 2 ){

            throw new IOException("WLAN is not in limited AP mode! " +
                    "Close all open connections and set up a limited access point.");
        }
    }

    /**
     * Accepts either active mode and rejects only idle.
     */
    private void requireClientOrApMode() throws IOException {

        if( m_operatingMode != 2 &&
            m_operatingMode != 1 ){

            throw new IOException("WLAN is not in limited AP mode or in client mode! " +
                    "Set up a limited access point or connect to an access point.");
        }
    }

    /**
     * Releases all system resources.
     */
    public void release() {
        // Set before de-initialization starts, so isReleasing() already reports true while the
        // initializer runs.
        m_releasing = true;
        deInitializeModule();
    }

    void putModuleToSleep() throws IOException {
        // Uses the initialization path with a 1 ms wait, so the call returns almost at once. Any
        // timeout or other exception is swallowed, but a timeout on an initialized module is still
        // reported to the watchdog by sendAt.
        try{ sendInitAt("AT+PSDPSLEEP", 1);} catch(Exception e){};
    }

    /**
     * Get FW version
     * @return FW version as String
     */
    public String getFwVersion() {
        return m_wlanModuleInitializer.getFwVersion();
    }

    
    /**
     * @return module MAC address in format XX:XX:XX:XX:XX:XX
     */
    public String getOwnMAC() {
        return m_wlanModuleInitializer.getOwnMacAddress();
    }

    /**
     * Sends a data chunk with a timeout based on the data length.
     * @param data to send
     * @return Data received for the data sent
     * @throws IOException If anything wrong occurs
     */
    byte[] sendDataChunk(byte[] data) throws IOException {

        //calculated timeout.
        int timeout = Math.min(MAX_DATA_CHUNK_TIMEOUT, Math.max(data.length * 15/*ms*/, 3000/*ms*/));

        return sendDataChunk(data, timeout);
    }

    /**
     * Same instance lock as sendAt, so chunks and AT commands never overlap on one manager. It
     * waits only for handleDataChunkResponse to store any reply; there is no OK/ERROR check. A
     * timeout of 0 returns null without waiting, or whatever reply has already arrived.
     */
    synchronized byte[] sendDataChunk(byte[] chunk, int timeout) throws IOException {

        m_dataChunkResponse = null;
        m_dataChunkPending = true;

        m_atSender.send(chunk);

        byte[] response = null;

        try {
            synchronized(SEND_LOCK) {
                if( timeout != 0 ){ //0 means don't wait
                    long deadline = System.currentTimeMillis() + timeout;
                    long remaining = timeout;
                    while( m_dataChunkResponse == null && remaining > 0 ){
                        SEND_LOCK.wait( remaining );
                        remaining = deadline - System.currentTimeMillis();
                    }
                }

                //get response
                if( m_dataChunkResponse != null ){
                    response = m_dataChunkResponse;
                }

                // Cleared while holding the lock, so a late reply is logged as unhandled instead
                // of overwriting the taken one.
                m_dataChunkPending = false;
            }

            if( response == null && timeout != 0){
                throw new IOException("Data chunk sending timed out!");
            }
        } catch( InterruptedException e ){
            e.printStackTrace();
            throw new IOException("Data chunk sending interrupted!");
        } finally {
            m_dataChunkPending = false;
        }

        return response;
    }

    /**
     * Not synchronized on the instance, unlike sendAt and sendDataChunk. The reply is picked up
     * from m_hostInterfaceCommandResponse and cleared once read, so a later command does not see
     * it; a timeout of 0 returns null unless a reply is already stored.
     */
    public byte[] sendHostInterfaceCommand(byte[] chunk, int timeout) throws IOException {

        System.out.println("Sending HI command, len: " + HexUtils.convert(chunk));

        m_hostInterfaceCommandPending = true;

        m_atSender.send(chunk);

        byte[] response = null;

        try {
            synchronized(SEND_LOCK) {
                if( timeout != 0 ){ //0 means don't wait
                    long deadline = System.currentTimeMillis() + timeout;
                    long remaining = timeout;
                    while( m_hostInterfaceCommandResponse == null && remaining > 0 ){
                        SEND_LOCK.wait( remaining );
                        remaining = deadline - System.currentTimeMillis();
                    }
                }

                //get response
                if( m_hostInterfaceCommandResponse != null ){

                    response = m_hostInterfaceCommandResponse;
                    m_hostInterfaceCommandResponse = null;
                }
            }

            if( response == null && timeout != 0){
                throw new IOException("Host interface command sending timed out!");
            }
        } catch( InterruptedException e ){
            e.printStackTrace();
            throw new IOException("Host interface command sending interrupted!");
        } finally {
            m_hostInterfaceCommandPending = false;
        }

        if( response != null ){
            m_log.trace("[WLAN] Host interface command response: " + HexUtils.convert(response));
        } else {
            m_log.trace("[WLAN] No Host interface command response");
        }

        return response;
    }

    public Vector scanAccessPoints() throws IOException {
        String response = sendAt("AT+WS");
        // The result Vector holds one String[2] per access point found in the AT+WS reply.
        return parseAccessPointInfo(response);
    }

    /**
     * Reads the access point count between the "No.Of AP Found:" marker and "OK", then parses that
     * many rows starting just after the "Security" header. If the marker is missing or sits at
     * index 0, an empty Vector is returned; a count that does not parse becomes an IOException.
     */
    Vector parseAccessPointInfo(String response) throws IOException {

        Vector vector = new Vector(0, 1);

        if( response.indexOf("No.Of AP Found:") > 0 ){

            int apsFound = 0;

            try {
                apsFound = Integer.parseInt(response.substring(
                        response.indexOf("No.Of AP Found:") + "No.Of AP Found:".length(),
                        response.indexOf("OK")).trim());
            } catch( NumberFormatException e ){

                throw new IOException("[WLAN] AP scan error: " + response + ", " + e);
            }

            if( apsFound > 0 ){

                int start = response.indexOf("Security") + "Security".length() + 1;

                for( int i = 0; i < apsFound; i++ ){

                    // A row runs from start up to the next '\r'. Advancing by the row length plus
                    // one skips only the '\r', so any following characters become part of the next
                    // row and are removed by the trims.
                    String data = response.substring(start, response.indexOf("\r", start));

                    String[] parsed = new String[2];

                    // Field extraction traced on the row "a, b, c, d, e": parsed[0] is the text
                    // between the first ", " and the next ", ", giving "b", and parsed[1] is the
                    // text between the last two commas, giving "d".
                    int firstComma = data.indexOf(", ") + 2;
                    int secondComma = data.indexOf(", ", firstComma + 1);
                    int lastComma = data.lastIndexOf(',');
                    int nextToLastIndex = data.lastIndexOf(',', lastComma - 2);

                    parsed[0] = data.substring(firstComma, secondComma).trim();
                    parsed[1] = data.substring(nextToLastIndex + 1, lastComma).trim();

                    vector.addElement(parsed);

                    start = start + data.length() + 1;
                }
            }
        }

        return vector;
    }

    /**
     * Connect to the given access point.
     *
     * @param ap Access point to connect to
     * @throws IOException If connection to access point fails
     */
    public synchronized String[] connectToAccesspoint(WlanAccessPoint ap) throws IOException {

        // The mode is claimed before the connected and null checks, so a call that fails on those
        // checks still leaves the module in client mode.
        setOperatingMode(1);

        String resp;
        String[] details = null;

        if( m_connected ){
            throw new IOException("Already connected, disconnect first!");
        }

        if( ap == null ){
            throw new IllegalArgumentException("Null AP!");
        }

        String name = ap.getName();
        String pwd = ap.getPwd();

        m_log.debug("[WLAN] Connecting to " + name + "...");

        // A non-empty password is sent with AT+WWPA before the join, and a reply without OK marks
        // a failed attempt on the access point; an empty or null password skips this step and
        // joins without a key.
        if( pwd != null && pwd.length() > 0 ){

            resp = sendAt("AT+WWPA=" + pwd);

            if( resp.indexOf("ERROR") > 0 ||
                resp.indexOf("OK") < 0 ){

                ap.handleFailedConnectionAttempt();

                throw new IOException("[WLAN] Connecting to " + ap.getName() +
                    " failed, AT resp: " + resp);
            }

            try {
                // Fixed 500 ms pause between setting the key and issuing the join.
                Thread.sleep(500);
            } catch( InterruptedException e ){
                throw new IOException("[WLAN] Connecting to " + ap.getName() + " interrupted!");
            }
        }

        // The join waits up to 15 s instead of the default 3 s.
        resp = sendAt("AT+WA=" + name, 15000); //as long as 15 s

        if( resp != null ){

            if( resp.indexOf("ERROR") >= 0 ||
                resp.indexOf("OK") < 0 ){

                ap.handleFailedConnectionAttempt();

                throw new IOException("[WLAN] Connecting to " + ap.getName() +
                    " failed, AT resp: " + resp);
            }

            // Always true at this point, since replies without OK threw above; it marks the
            // connection and copies the parsed IP, subnet and gateway into the access point
            // object.
            if( resp.indexOf("OK") >= 0 ){

                m_log.info("[WLAN] Connected to " + name + "!");

                m_connected = true;
                ap.resetFailedConnectionAttempts();
                String[] parsedDetails = parseAccessPointDetails(resp);
                ap.setIpAddress(parsedDetails[0]);
                ap.setSubnetMask(parsedDetails[1]);
                ap.setDefaultGateway(parsedDetails[2]);
            }

        } else {
            throw new IOException("[WLAN] Connecting to " + ap.getName() +
                " failed, no response from WLAN!");
        }

        // The details array is never assigned, so this returns null; results are delivered through
        // the setters on ap instead.
        return details;
    }

    /**
     * Pulls three fields out of the join reply. details[0] runs from three characters after
     * "Gateway" up to the first ':' in the whole reply; details[1] starts one character after the
     * first occurrence of details[0] and runs to the next ':'; details[2] starts one character
     * after details[1] and runs to the next '\r'. Any parse failure, including a missing marker,
     * becomes an IOException.
     */
    private String[] parseAccessPointDetails(String atResponse) throws IOException {

        if( atResponse == null || atResponse.length() < 1){
            throw new IllegalArgumentException("Invalid AT command resp!");
        }

        try {
        
            String[] details = new String[3];

            int startIndex = atResponse.indexOf("Gateway") + "Gateway".length() + 3; //eliminate ": "
            details[0] = atResponse.substring(startIndex, atResponse.indexOf(":")).trim();
            m_log.trace("[WLAN] IP: " + details[0]);
            startIndex = atResponse.indexOf(details[0]) + details[0].length() + 1;
            details[1] = atResponse.substring(startIndex, atResponse.indexOf(":", startIndex)).trim();
            m_log.trace("[WLAN] Subnet: " + details[1]);
            startIndex = atResponse.indexOf(details[1]) + details[1].length() + 1;
            details[2] = atResponse.substring(startIndex, atResponse.indexOf("\r", startIndex)).trim();
            m_log.trace("[WLAN] Gateway: " + details[2]);

            return details;

        } catch( Exception e ){
            throw new IOException("[WLAN] Parsing acces point details failed!");
        }
    }


    public boolean getAccessPointConnectionStatus() throws IOException {

        try {
            // Outside client mode this returns false without contacting the module.
            requireClientMode();
        } catch( IOException ioe ){
            return false;
        }

        String resp = sendAt("AT+NSTAT=?", 4000); //as long as 4 s

        String state = null;
        // The state is the text after "WSTATE=" up to the next '\r'. "NOT CONNECTED" must be
        // excluded explicitly because it also contains "CONNECTED"; "CONNECTED" alone gives true.
        int startIndex = resp.indexOf("WSTATE=") + "WSTATE=".length();
        state = resp.substring(startIndex, resp.indexOf("\r", startIndex));

        System.out.println("[WLAN] STATE: " + state);

        if( state.indexOf("NOT CONNECTED") < 0 && state.indexOf("CONNECTED") >= 0 ){
            return true;
        } else {
            return false;
        }
    }


    public int getAccessPointRssi() throws IOException {

        requireClientMode();

        String resp = sendAt("AT+WRSSI=?");

        if( resp.indexOf("OK") >= 0 &&
            resp.indexOf("ERROR") < 0 ){

            int rssi = 0;

            try {

                // Everything before "OK" is parsed as the RSSI. For example, the reply
                // "-58\r\nOK\r\n" trims to "-58" and returns -58; a reply with extra text there
                // throws.
                rssi = Integer.parseInt(resp.substring(0, resp.indexOf("OK")).trim());
                m_log.debug("[WLAN] RSSI: " + rssi);

                return rssi;

            } catch( Exception e ){
                throw new IOException("RSSI query failed! Resp: " + resp);
            }

        } else {
            throw new IOException("RSSI query failed! Resp: " + resp);
        }
    }

    
    /**
     * Disconnect from an existing wlan connection.
     * @throws IOException If disconnecting fails
     */
    public void disconnectFromAccessPoint() throws IOException {

        requireClientMode();

        // Local connection state and sockets are cleared, and the mode is set back to idle, before
        // AT+WD is sent, so they stay reset even when the module then reports a failure or the
        // command times out.
        handleAccessPointDisconnect();

        setOperatingMode(0);

        // Allows up to 7 s for the module to leave the network.
        String resp = sendAt("AT+WD", 7000);

        if( resp.indexOf("OK") >= 0 &&
            resp.indexOf("ERROR") < 0 ){

            m_log.debug("[WLAN] Disconnected.");

        } else {
            throw new IOException("[WLAN] Disconnecting failed: " + resp);
        }
    }

    /**
     * Locks the socket manager, the same monitor the socket open, close and send methods use, so
     * the socket table is not cleared in the middle of one of those operations.
     */
    public void handleAccessPointDisconnect() {

        m_connected = false;
        synchronized( m_socketManager ){
            m_socketManager.handleAccessPointDisconnect();
        }
    }

    /**
     * Opens a TCP connection to a remote host.
     *
     * @param socketListener class listening for data from the connection
     * @param host remote host
     * @param port remote port
     * @param auth passed to the socket manager
     * @return connection id
     * @throws IOException If connection to remote host fails
     */
    public char openTcpSocket(IWlanSocketListener socketListener,
                              String host, int port, boolean auth) throws IOException {

        // The mode check happens inside the socket manager lock, so a disconnect cannot switch the
        // mode between the check and the open.
        synchronized( m_socketManager ){

            requireClientMode();

            return m_socketManager.openTcpSocket(socketListener, host, port, auth);
        }
    }

    /**
     * Close the previously opened data connection and remove it from the
     * connection table.
     * @param connId connection id
     * @throws IOException If closing socket fails
     */
    public void closeTcpSocket(char connId) throws IOException {

        synchronized( m_socketManager ){

            requireClientMode();

            // If this AT command throws, the local socket entry is not removed, since
            // handleDisconnect is never reached.
            sendAt("AT+NCLOSE=" + connId); //this urc comes: "DISCONNECT " + connid

            m_socketManager.handleDisconnect(connId);
        }
    }

    /**
     * Sends the given data to the remote endpoint.
     *
     * @param data Data to send
     * @param connId connection id
     * @throws IOException If sending data fails
     */
    public void sendSocketData(byte[] data, char connId) throws IOException {

        synchronized( m_socketManager ){

            requireClientMode();

            m_socketManager.sendTcpPacket(data, connId);
        }
    }

    /**
     *
     * @param connId
     * @param httpStatus e.g. 200 for 'OK'
     * @param httpMsg e.g. 'OK'
     * @param data HTTP payload
     * @param dataLen
     * @param contentType 'text/xml'
     * @param headers Headers as key-value pairs, e.g. "<key>:<value>" String.
     * @throws IOException
     */
    public void sendHttpResponse(char connId, int httpStatus, String httpMsg,
                                 byte[] data, int dataLen, String contentType, Vector headers)
                                  throws IOException {

        // No mode check or lock here; all validation is left to the HTTP manager.
        m_httpManager.sendHttpResponse(connId, httpStatus, httpMsg, data,
                                       dataLen, contentType, headers);
    }

    /**
     *
     * @param requestSender receives the response data
     * @param method HTTP request method
     * @param location URL without host
     * @param propertyContainer stores actual HTTP headers
     * @param requestData
     * @throws IOException If sending HTTP request fails
     */
    public void sendHttpRequest(IWlanHttpRequestSender requestSender,
                                int method, String location,
                                WlanHttpRequestPropertyContainer propertyContainer,
                                byte[] requestData) throws IOException {

        synchronized( HTTP_REQUEST_LOCK ){

            requireClientMode();

            // A null request body is sent as length 0.
            int requestLen = 0;

            if( requestData != null ){
                requestLen = requestData.length;
            }

            // Opened outside the try, so a failure to open the connection propagates directly and
            // no close is attempted.
            char connectionId = m_httpManager.openHttpConnection(location, propertyContainer, requestLen);

            try {
                // Header receiving is enabled before the request goes out, so response headers
                // arriving through handleHttpDataBlock are collected.
                m_httpManager.enableHeaderReceiving(connectionId);
                m_httpManager.sendHttpRequest(connectionId, method, location, requestData);

                //get and provide request response

                requestSender.setData(m_httpManager.getData());
                requestSender.setResponseCode(m_httpManager.getResponseCode());
                requestSender.setResponseMessage(m_httpManager.getResponseMessage());
                requestSender.setResponseHeaders(m_httpManager.getResponseHeaders());
                requestSender.setResponseHeaderKeys(m_httpManager.getResponseHeaderKeys());

            } catch (Exception e) {
                
                e.printStackTrace();
                // Any failure, including runtime exceptions from the sender callbacks, is rethrown
                // as an IOException carrying only the message.
                throw new IOException(e.getMessage());

            } finally {
                try {
                    // The connection is closed on every path after a successful open; a failing
                    // close is printed and does not replace the original exception.
                    m_httpManager.closeRequestConnection(connectionId);
                } catch( IOException e ){
                    e.printStackTrace();
                }
            }
        }
    }

    public void setUpLimitedAccessPoint(String ssid, String idPassword, String ipAddress,
                                        String netMaks, int passwordType, int channel) throws IOException {
        // Steps run in a fixed order: mode 2 (AT+WM=2), static IP via NSET, optional security,
        // SSID, MAC and channel via AT+WA, then DHCP server start. Each reply must contain OK and
        // no ERROR, and a 500 ms pause follows most steps. The operating mode is claimed first, so
        // a failing step leaves the manager in limited AP mode.
        setOperatingMode(2);

        try {

            /*
             * Set to use static IP settings
             */
            
            String resp;

            //WLAN to limited Access Point -mode
            resp = sendAt("AT+WM=2");

            if( resp.indexOf("OK") < 0 ||
                resp.indexOf("ERROR") >= 0 ){

                throw new IOException(resp);
            }

            Thread.sleep(500);

            // ipAddress is sent both as the address and as the gateway, with netMaks in between.
            resp = sendAt("AT+NSET=" + ipAddress + ", " + netMaks + ", " + ipAddress);
            
            if( resp.indexOf("OK") < 0 ||
                resp.indexOf("ERROR") >= 0 ){

                throw new IOException(resp);
            }

            Thread.sleep(500);

            //Handle password, type 2=WEP, otherwise WPA
            if( idPassword != null && idPassword.length() > 0 ){

                // passwordType 2 selects WEP, which also needs AT+WAUTH=1 first; every other value
                // is treated as WPA. The value itself is passed on to AT+WSEC.
                if( passwordType == 2 ){ //WEP

                    resp = sendAt("AT+WAUTH=1");
                    
                    if( resp.indexOf("OK") < 0 ||
                        resp.indexOf("ERROR") >= 0 ){

                        throw new IOException(resp);
                    }
                }
                
                resp = sendAt("AT+WSEC=" + passwordType);
                
                if( resp.indexOf("OK") < 0 ||
                    resp.indexOf("ERROR") >= 0 ){

                    throw new IOException(resp);
                }
                    
                Thread.sleep(500);
                
                if( passwordType == 2 ){ //WEP
                    resp = sendAt("AT+WWEP1=" + idPassword);
                } else { //WPA
                    resp = sendAt("AT+WWPA=" + idPassword);
                }

                if( resp.indexOf("OK") < 0 ||
                    resp.indexOf("ERROR") >= 0 ){

                    throw new IOException(resp);
                }

                Thread.sleep(500);
            }

            //Set SSID and MAC
            
            resp = sendAt("AT+WA=" + ssid + "," + getOwnMAC() + "," + channel);
            
            if( resp.indexOf("OK") < 0 ||
                resp.indexOf("ERROR") >= 0 ){

                throw new IOException(resp);
            }

            Thread.sleep(500);

            //start DHCP server
            
            resp = sendAt("AT+DHCPSRVR=1");

            if( resp.indexOf("OK") < 0 ||
                resp.indexOf("ERROR") >= 0 ){

                throw new IOException(resp);
            }

            Thread.sleep(500);

        } catch( InterruptedException e ){
            // Interruption of any pause is turned into an IOException carrying only the message.
            throw new IOException(e.getMessage());
        }
    }

    public void enableInternetAccess(String subnet, String dns, String apn,
                                     String apnUser, String apnPassword) throws IOException {

        // Only valid in limited AP mode. The DNS server is set first; the packet handler gets its
        // APN and DNS settings only after that succeeds, and it is started only after NAT is
        // enabled with up to 5 s for the reply.
        requireLimitedApMode();
        
        m_log.debug("WlanModuleManager enableInternetAccess");
        String resp = sendAt("AT+DNSSET=" + dns);

        if( resp.indexOf("OK") >= 0 &&
            resp.indexOf("ERROR") < 0 ){

            m_ipPacketHandler.setApnParameters(apn, apnUser, apnPassword);
            m_ipPacketHandler.setDnsAddressString(dns);

            resp = sendAt("AT+NATENABLE=1," + subnet, 5000);

            if( resp.indexOf("OK") >= 0 &&
                resp.indexOf("ERROR") < 0 ){

                m_ipPacketHandler.start();
                // After NAT is up, TCP connection timeouts are shortened through the system
                // object.
                m_sysw.setTcpConnectionTimeoutsShorter();

            } else {
                throw new IOException("NAT ENABLE ERROR: " + resp);
            }

        } else {
            throw new IOException("DNS ERROR: " + resp);
        }
    }

    public void disableInternetAccess() throws IOException {

        // The packet handler is stopped before the NAT command, so it stays stopped even if
        // AT+NATENABLE=0 fails; there is no mode check here.
        m_ipPacketHandler.stop();
        
        String resp = sendAt("AT+NATENABLE=0", 5000);

        if( resp.indexOf("OK") >= 0 &&
            resp.indexOf("ERROR") < 0 ){

        } else {
            throw new IOException("NAT DISABLE ERROR: " + resp);
        }
    }

    public void removeUnusedHotspotConnections(){
        
        // Delegates the clean-up to the IP packet handler without checking the operating mode.
        m_ipPacketHandler.removeTimedOutConnections();
    }

    public Vector getConnectedDevices() throws IOException {

        requireLimitedApMode();

        String resp = sendAt("AT+APCLIENTINFO=?");

        if( resp.indexOf("OK") >= 0 &&
            resp.indexOf("ERROR") < 0 ){

            return parseConnectedMACs(resp);

        } else {
            throw new IOException("[WLAN] Connected devices query failed! " +
                                  "Response: " + resp);
        }
    }

    /**
     * Each line after the first "IP" marker, up to the next carriage return, yields one MAC taken
     * from two characters before its first ':' to two characters after its last ':'. For a line
     * with "AA:BB:CC:DD:EE:FF" at index 4, the first ':' is at 6 and the last at 18, giving
     * substring(4, 21). Parsing stops at the first line with no ':' or with ':' before index 2;
     * running out of carriage returns makes substring throw, which becomes an IOException.
     */
    Vector parseConnectedMACs(String atResponse) throws IOException {

        if( atResponse == null || atResponse.length() < 1){
            throw new IllegalArgumentException("Invalid AT command resp!");
        }

        if( atResponse.indexOf("No.Of Stations Connected=") < 0 ){
            throw new IllegalArgumentException("Invalid AT command resp!");
        }

        try {
        
            Vector MACs = new Vector(0, 1);

            int start = atResponse.indexOf("IP") + "IP".length() + 1;
            String tmp;

            while (true) {

                tmp = atResponse.substring(start, atResponse.indexOf((char)0x0d, start));
                int startOfIP = tmp.indexOf(':')-2;
                
                if(startOfIP < 0)
                    break;
                
                String mac = tmp.substring(startOfIP, tmp.lastIndexOf(':') + 3);
                System.out.println("MAC: " + mac);
                MACs.addElement(mac);
                start += tmp.length() + 1;
            }
            
            return MACs;
            
        } catch (Exception e) {

            e.printStackTrace();
            throw new IOException("[WLAN] Parsing acces point details failed!");
        }
    }

    public void tearDownLimitedAccesspoint() throws IOException {

        requireLimitedApMode();
        
        // The DHCP server is stopped before leaving the network, and the mode returns to idle only
        // when both commands succeed; otherwise it stays in limited AP mode.
        String resp = sendAt("AT+DHCPSRVR=0");

        if( resp.indexOf("OK") >= 0 &&
            resp.indexOf("ERROR") < 0 ){

            System.out.println("[WLAN] DHCP server stopped.");

            resp = sendAt("AT+WD");

            if( resp.indexOf("OK") >= 0 && resp.indexOf("ERROR") < 0) {

                System.out.println("[WLAN] Disconnected.");
                setOperatingMode(0);

            } else {
                throw new IOException("[WLAN] Disconnecting failed: " + resp);
            }

        } else {
            throw new IOException("[WLAN] Stopping DHCP server failed: " + resp);
        }
    }

    public void startHttpServer(IWlanHttpServerRequestHandler requestHandler,
                                String name, String httpUser, String httpPassword, int port)
                                                                throws IOException {

        synchronized( HTTP_SERVER_START_LOCK ){

            // Accepts either active mode. The request handler is registered before any AT command,
            // so it stays set even if a later command fails.
            requireClientOrApMode();
            
            m_httpManager.setHttpServer(requestHandler);
            
            try {

                // With no user, the user becomes empty and the password a lone comma, so the
                // module receives "AT+WEBSERVER=1,,,". A user with a null password is rejected
                // before anything is sent.
                if ((httpUser == null) || (httpUser.length() == 0)) {
                    httpUser = "";
                    httpPassword = ",";
                } else if (httpPassword == null) {
                    throw new IOException("Invalid HTTP password!");
                }
                
                String resp = sendAt("AT+WEBSERVER=1,"+httpUser+","+httpPassword);

                if( resp.indexOf("OK") < 0 ||
                    resp.indexOf("ERROR") >= 0 ){

                    throw new IOException(resp);
                }

                Thread.sleep(500);

                resp = sendAt("AT+XMLPARSE=0");

                if( resp.indexOf("OK") < 0 ||
                    resp.indexOf("ERROR") >= 0 ){

                    throw new IOException(resp);
                }

                Thread.sleep(500);

                // The resource name always gets a leading '/'; for example "status" becomes
                // "/status", and "/status" is left as is.
                if( name.indexOf("/") != 0 ){
                    name = "/" + name;
                }

                resp = sendAt("AT+URIRECV=" + name + "," + port + ",1,1,FFFFFFFF");

                if( resp.indexOf("OK") < 0 ||
                    resp.indexOf("ERROR") >= 0 ){

                    throw new IOException(resp);
                }
            } catch( InterruptedException e ){
                throw new IOException(e.getMessage());
            }
        }
    }

    public void stopHttpServer() throws IOException {

        // Only the presence of OK is checked; the registered request handler is left in place.
        String resp = sendAt("AT+WEBSERVER=0");

        if( resp.indexOf("OK") < 0 ){

            throw new IOException("Stopping HTTP server failed! " + resp);
        }
    }

    /**
     * Handles the module's response to a sent data chunk.
     * @param data response data
     */
    public void handleDataChunkResponse(byte[] data) {

        try {

            // The reply is stored only while sendDataChunk is waiting; otherwise it is logged and
            // dropped. notifyAll wakes every waiter on the shared lock, and each rechecks its own
            // field.
            if( m_dataChunkPending ){
                synchronized(SEND_LOCK) {
                    m_dataChunkResponse = data;
                    SEND_LOCK.notifyAll();
                }
            } else {
                m_log.trace("Unhandled WLAN data chunk response: " + HexUtils.convert(data));
            }
        } catch( Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * Handles the module's response to a sent host interface command.
     * @param data response data
     */
    public void handleBinaryChunkResponse(byte[] data) {

        try {

            // Stored only while a host interface command is pending. The watchdog is kicked for
            // every binary reply, whether it is used or dropped.
            if( m_hostInterfaceCommandPending ){
                synchronized(SEND_LOCK) {

                    m_hostInterfaceCommandResponse = data;
                    SEND_LOCK.notifyAll();
                }
            } else {
                m_log.trace("Unhandled WLAN binary chunk response: " + HexUtils.convert(data));
            }

            m_wlanModuleWatchdog.kick();
            
        } catch( Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * URC handling always runs first. While an AT command is pending, the same bytes are also
     * appended to the AT reply, so a URC arriving in that window becomes part of the reply.
     * Fragments are concatenated: "IP ..." of 10 bytes followed by "OK\r\n" gives a 14-byte buffer
     * that completes the wait.
     */
    public void handleModuleMessage(byte[] data, int dataLen) {

        try {

            boolean urcHandled = handleUrc(data, dataLen);

            if( m_atCommandPending ){
                synchronized(SEND_LOCK) {

                    //add data to array
                    if( m_atResponse == null ){
                        m_atResponse = new byte[dataLen];
                        System.arraycopy(data, 0, m_atResponse, 0, dataLen);
                    } else {
                        byte[] tmp = new byte[m_atResponse.length + dataLen];
                        System.arraycopy(m_atResponse, 0, tmp, 0, m_atResponse.length);
                        System.arraycopy(data, 0, tmp, m_atResponse.length, dataLen);
                        m_atResponse = tmp;
                    }
                    
                    if (endsWithOkOrError(m_atResponse)) {
                        // A 10 ms pause runs while holding SEND_LOCK before waking the sender.
                        Thread.sleep(10);
                        SEND_LOCK.notifyAll();
                    }

                }
            } else if( !urcHandled ){
                // Only logged when no AT command is pending; during a pending command, unmatched
                // text is treated as reply data instead.
                m_log.warn("Unhandled WLAN URC: " + new String(data, 0, dataLen));
            }
        } catch( Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * Checks disconnect messages first, then reset messages, then registered listeners, and
     * returns whether any of them claimed the message.
     */
    private boolean handleUrc(byte[] data, int dataLen) {

        String urc = new String(data, 0, dataLen);

        boolean handled = false;

        //handle disconnect from the TCP or UDP server
        if( urc.indexOf(URC_DISCONNECT) >= 0 ){

            // The connection id is the character at a fixed offset equal to the marker's length,
            // so it is read correctly when the message starts with "DISCONNECT ". The socket
            // manager is tried first, then the HTTP manager.
            handled =
                m_socketManager.handleDisconnect(urc.charAt(URC_DISCONNECT.length()));

            if( !handled ){
                //can be general disconnect
                handled =
                    m_httpManager.handleDisconnectUrc(urc.charAt(URC_DISCONNECT.length()));
            }

        //handle WLAN module reset
        } else if( urc.indexOf(URC_RESET) >= 0 ||
                   ( m_wlanModuleInitializer.isInitialized() && urc.indexOf(URC_FW_STARTED) >= 0)) {
            
            handled = true;

            m_log.error("[WLAN] WLAN MODULE RESET DETECTED! URC: " + urc);
            // Dispatches event 60 to listeners, then runs the hard reset on its own thread so this
            // handler returns without waiting for it.
            m_eventDispather.dispatchEvent(new SimpleEvent(60));
            startResetThread();

        } else {
            handled = checkUrcListeners(urc);
        }

        return handled;
    }

    /** Check if the data ends with OK\r\n or ERROR\r\n, or contains ERROR */
    static boolean endsWithOkOrError(byte[] dataArray) {
        
        int size = dataArray.length;

        if ((dataArray.length >= 4) && 
              ((dataArray[size - 4]) == (byte) ('O')) &&
              ((dataArray[size - 3]) == (byte) ('K')) &&
              ((dataArray[size - 2]) == (byte)(0x0D)) &&
              ((dataArray[size - 1]) == (byte)(0x0A))) {
            return true;
        }

        //Check for error message
        if ((dataArray.length >= (7)) &&
                ((dataArray[size - 7]) == (byte)('E')) &&
                ((dataArray[size - 6]) == (byte)('R')) &&
                ((dataArray[size - 5]) == (byte)('R')) &&
                ((dataArray[size - 4]) == (byte)('O')) &&
                ((dataArray[size - 3]) == (byte)('R')) &&
                ((dataArray[size - 2]) == (byte)(0x0D)) &&
                ((dataArray[size - 1]) == (byte)(0x0A))) {
            return true;
        }
        
        //Check for ERROR anywhere in the data
        if( (new String(dataArray).indexOf("ERROR") >= 0) ) {
            return true;
        }

        return false;
    }

    /**
     * Receiving a new block of HTTP data.
     */
    public void handleHttpDataBlock(byte[] data){

        try {
            // The watchdog is kicked only if the HTTP manager accepts the block without throwing;
            // exceptions are printed and not passed to the reader.
            m_httpManager.handleHttpDataBlock(data);
            m_wlanModuleWatchdog.kick();
        } catch( Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * Receiving a new block of TCP data.
     */
    public void handleTcpDataBlock(byte[] data){

        try {
            // Same pattern as the HTTP path: the block is passed to the socket manager, then the
            // watchdog is kicked, and failures are only printed.
            m_socketManager.handleTcpDataBlock(data);
            m_wlanModuleWatchdog.kick();
        } catch( Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * Receiving a new IP packet.
     *
     * @param ipPacket
     */
    public void handleIpPacket(byte[] ipPacket){

        try {
            // The packet is only queued here; processing happens in the IP packet handler.
            m_ipPacketHandler.addIpPacketToQueue(ipPacket);
            m_wlanModuleWatchdog.kick();
        } catch( Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * Listeners are asked in order of registration, and the first one that returns true stops the
     * loop.
     */
    private boolean checkUrcListeners(String urc) {

        boolean handled = false;

        if( m_urcListeners != null ){
            for( int i = 0; i < m_urcListeners.size(); i++ ){
                if( ((IWlanUrcListener)m_urcListeners.elementAt(i)).handleWlanUrc(urc) ){
                    handled = true;
                    break;
                }
            }
        }

        return handled;
    }

    public void addWlanUrcListener(IWlanUrcListener urcListener) {

        // The list is created on first use; the same listener can be added more than once.
        if( m_urcListeners == null ){
            m_urcListeners = new Vector(1, 1);
        }

        m_urcListeners.addElement(urcListener);
    }

    public void removeWlanUrcListener(IWlanUrcListener urcListener) {

        if( m_urcListeners != null ){
            // removeElement drops only the first matching entry.
            m_urcListeners.removeElement(urcListener);
        }
    }

    void startResetThread() {

        m_log.trace("[WLAN] Starting ResetThread!");
        // Each detected reset starts a new thread; runs are not deduplicated.
        Thread resetThread = new ResetThread(this);
        resetThread.start();
    }

    public WlanIpPacketHandler getIpPacketHandler() {

        return m_ipPacketHandler;
    }

    public WlanModuleInitializer getWlanModuleInitializer() {
        return m_wlanModuleInitializer;
    }

    boolean isReleasing() {

        return m_releasing;
    }

    /**
     * Static nested class that holds the manager explicitly and reaches its private log field
     * directly.
     */
    static class ResetThread extends Thread {

        private final WlanModuleManager manager;

        ResetThread(WlanModuleManager alm){
            manager = alm;
        }

        public void run() {

            manager.m_log.trace("[WLAN] ResetThread started!");

            try {
                // IOExceptions from the hard reset are only printed, so the thread always ends
                // normally after logging.
                manager.makeHardResetToModule();
            } catch( IOException e ){
                e.printStackTrace();
            }

            manager.m_log.trace("[WLAN] ResetThread ended!");
        }
    }
}
