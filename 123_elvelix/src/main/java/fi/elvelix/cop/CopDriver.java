/*
 * Drives the COP coprocessor through the static Filter connection. init binds the connection and
 * starts monitoring the interrupt pin. start launches a worker thread whose run loop calls
 * processStatus repeatedly; processStatus sends a CopGeneralStatus, clears each event bit it
 * handles and turns it into Event dispatches. Every command goes through send, which serialises
 * exchanges on logTag, retries 0xFF replies and resets the link on errors. The worker and the pin
 * callback execute share the static lock and busy flag: a low pin wakes the worker for an
 * immediate poll, while a high pin lets it wait up to timeout ms. Most fields are static, so all
 * instances share connection, worker, lock and state.
 */
package fi.elvelix.cop;

import org.apache.commons.logging.Log;
import fi.elvelix.sysw.IntConstants;
import fi.bluepoint.utils.HexUtils;
import fi.elvelix.a1.system.cop.commands.CopInfoRead;
import fi.elvelix.a1.system.cop.commands.CopSysErrorRead;
import fi.elvelix.a1.system.cop.commands.CopPosStatusRead;
import fi.elvelix.a1.system.cop.commands.CopIButtonRead;
import fi.elvelix.a1.system.cop.commands.CopGeneralStatus;
import fi.elvelix.a1.system.cop.commands.ICopGeneralStatus;
import fi.elvelix.a1.system.cop.commands.ICopPosStatus;
import fi.elvelix.a1.system.cop.ICopCommand;
import fi.elvelix.a1.system.cop.ICopV1Command;
import fi.elvelix.a1.system.cop.ICopV1TwoPhaseReadCommand;
import fi.elvelix.a1.system.gps.IPosition;
import fi.elvelix.dispatch.Event;
import fi.elvelix.dispatch.EventDispatcher;
import fi.elvelix.dispatch.Message;
import fi.elvelix.a.a.io.ProviderConfig;
import fi.elvelix.a1.system.utils.IExecuteInt;
import fi.elvelix.a1.system.spi.CrcException;
import fi.elvelix.a.a.error.Filter;
import fi.elvelix.gpio.Pin;
import fi.elvelix.iomgr.IoPinApi;
import fi.elvelix.cop2.Session;

import java.io.IOException;

public class CopDriver extends EventDispatcher implements Channel, IExecuteInt, Runnable {
    /**
     * Besides prefixing log text, logTag is the monitor that send, execute and shutdown
     * synchronise on, so only one command exchange with the COP runs at a time.
     */
    public static final String logTag;
    public static Log        log;
    public static Filter        connection;
    public static IoPinApi      device;
    /**
     * Set by execute when the interrupt pin reads low, and cleared at the start of each
     * processStatus. While it is true, the worker skips its timed wait.
     */
    public static boolean       busy;
    public volatile static boolean running = true;
    public static Thread        worker;
    public static Marker        listener;
    /**
     * Reused by logEvents, which keeps only its first nine characters, the "[COP] ev." prefix,
     * between calls.
     */
    private static StringBuffer debugBuf;
    /**
     * Status bits masked with 0x40C0 from the last poll, compared on the next poll to detect a
     * change.
     */
    public int                  lastStatus;
    public static Object        lock;
    /**
     * Set by start and cleared by shutdown. isReady reports it, and shutdown stops pin monitoring
     * only when it is set.
     */
    private static boolean      polling;
    public static Payload       state;
    public static int           timeout;
    private IButtonHandler      ibutton;
    public boolean              closed;
    private byte[]              pendingBytes;
    /**
     * Buffer of the command sent before the current one, logged by processStatus when the COP
     * reports a system error.
     */
    public byte[]               previousCmd;
    public Pin                 poller;
    public int                  sysErrCount;
    /**
     * Largest command buffer send accepts: 1024 after the constructor, raised to 2048 once
     * setConnection completes.
     */
    public int                  maxSpi;
    public  Session             io;
    public static final Message evUsart1;
    public static final Message evUsart0;
    public static final Message evUsart2;
    public static final Message evUsart3;
    public static final Message evUsart4;
    public static final Message evTacho;
    public static final Message evDlkp;

    static {
        // new String gives a distinct object, so code that locks on an equal string literal
        // elsewhere does not share this monitor.
        logTag    = new String("[COP] ev.");
        CopDriver.debugBuf = new StringBuffer(CopDriver.logTag);
        CopDriver.lock = new Object();
        // Period in ms between timed polls in run.
        CopDriver.timeout = 5000;
        evUsart1 = new Event(15);
        evUsart0 = new Event(14);
        evUsart2 = new Event(33);
        evUsart3 = new Event(41);
        evUsart4 = new Event(42);
        evTacho = new Event(23);
        evDlkp = new Event(28);
    }

    public CopDriver() {
        this.maxSpi = 1024;
        try {
            // A failure to create the IButtonHandler is only printed, and construction continues.
            this.ibutton = new IButtonHandler(this);
        }
        catch (Exception err) {
            err.printStackTrace();
        }
        // Starts suspended; setSuspended(false) wakes the worker through lock.
        this.setSuspended(true);
        // state is static, so each new driver replaces the Payload returned by getStatusObject.
        CopDriver.state = new Payload();
        CopDriver.polling = false;
    }

    /**
     * Requires the static connection, log and device to be set first. Errors while binding the
     * connection are only logged. The pin is created once per driver, with this registered as its
     * listener for pinEventInt, the number that execute checks for.
     */
    public void init() throws IOException {
        if (CopDriver.connection == null) {
            throw new IllegalArgumentException("CopDriver needs Connection interface!");
        }
        try {
            this.setConnection(CopDriver.connection);
        }
        catch (Exception err) {
            CopDriver.log.error(new StringBuffer("COP init error:").append(err).toString());
        }
        if (this.poller == null) {
            this.poller = CopDriver.device.createPin(ProviderConfig.pinEventInt, 0, 0);
            this.poller.setListener(this, ProviderConfig.pinEventInt);
            this.poller.startMonitoring();
        }
    }

    /**
     * If given the connection already in the static field, it probes the COP offset. Otherwise it
     * resets the previously stored connection and waits 200 ms before switching.
     */
    public void setConnection(final Filter connection) throws IOException {
        connection.setLogger(CopDriver.log);
        if (CopDriver.connection == connection) {
            // read the offset from the COP until two reads agree, at most 10 retries
            int i = 0;
            int n = -1;
            while (true) {
            	byte[] result = null; 
                final CopInfoRead packet = new CopInfoRead(18, 0, 0);
                packet.setType(248);
                this.send(packet);
                result = packet.getBuffer();
                int offset;
                // A first reply byte below 6 gives offset 0 without parsing.
                if (result[0] >= 6) {
                    int j = 0;
                    int uuidLen = 0;
                    boolean b = true;
                    // Finds the first zero byte: uuidLen becomes its index minus one, and j ends
                    // just past it. With no zero byte, uuidLen stays 0.
                    while (j < result.length - 1) {
                        if ((result[j] & 0xFF) == 0x0) {
                            uuidLen = j - 1;
                            ++j;
                            break;
                        }
                        ++j;
                    }
                    if (uuidLen > 0) {
                        for (int k = 0; k < uuidLen; ++k) {
                            b = result[0] == result[k];
                        }
                    }
                    // The byte after the zero must have nibbles that sum to 15, and then its low
                    // nibble is the offset. Example: 0x3C gives 3 + 12 = 15, so the offset is 12.
                    if (b && result[j - 1] == 0x0 && (result[j] & 0xF) + (result[j] >> 4 & 0xF) == 0xF) {
                        CopDriver.log.info(new StringBuffer("[COP] Offset: ").append(result[j] & 0xF).toString());
                        offset = result[j] & 0xF;
                    }
                    else {
                        offset = -1;
                    }
                }
                else {
                    offset = 0;
                }
                // Example: reads of 3 and then 3 stop after two sends. If every read yields -1, i
                // runs from 0 to 10, giving eleven sends before the error is logged.
                if (offset != n || offset < 0) {
                    n = offset;
                    if (i++ < 10) {
                        continue;
                    }
                }
                if (offset < 0) {
                    CopDriver.log.error("[COP] could not determine OFFSET");
                }
                break;
            }
        }
        else if (CopDriver.connection != null) {
            CopDriver.connection.reset();
            try {
                Thread.sleep(200L);
            }
            catch (InterruptedException err) {
                err.printStackTrace();
            }
        }
        // Reached by both branches. If a send in the probe throws, maxSpi stays at its old value.
        CopDriver.connection = connection;
        this.maxSpi = 2048;
    }

    public final void start() {
        // polling is set on every call, but a thread is created only while worker is null, so
        // repeated calls start a single worker.
        CopDriver.polling = true;
        if (CopDriver.worker == null) {
            CopDriver.worker = new Thread(this);
            CopDriver.worker.start();
        }
    }

    /**
     * Clears running and interrupts the worker so that it leaves its lock wait.
     */
    public final void stop() {
        CopDriver.running = false;
        if (CopDriver.worker != null) {
            CopDriver.worker.interrupt();
            // Clearing worker lets a later start create a new thread, and that thread's run sets
            // running back to true.
            CopDriver.worker = null;
        }
    }

    /**
     * notifyAll wakes a worker that is waiting on lock, so the change takes effect at once.
     */
    public final void setSuspended(final boolean b) {
        try {
            super.setSuspended(b);
            synchronized (CopDriver.lock) {
                CopDriver.lock.notifyAll();
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Checks that the buffer exists and is at most maxSpi bytes. Then, holding logTag, it
     * exchanges bytes through connection.filter and passes the reply to command.parseResponse.
     * Every failure leaves as the original Throwable via sneakyThrow, so both
     * IllegalArgumentException and IOException reach the caller. On a closed driver the call does
     * nothing.
     */
    public void send(final ICopCommand command) throws IOException {
        try {
            if (this.closed) {
                return;
            }
            final byte[] bytes;
            if ((bytes = command.getBuffer()) != null) {
                if (bytes.length > this.maxSpi) {
                    throw new IllegalArgumentException("SPI max");
                }
            }
            else {
                throw new IllegalArgumentException("INVALID CopV1Command");
            }
            synchronized (CopDriver.logTag) {
                final int priority = Thread.currentThread().getPriority();
                // Priority 7 is above the worker's 6 from run and lasts only for the exchange.
                Thread.currentThread().setPriority(7);
                try {
                    int i;
                    i = 0;
                    // previousCmd receives the buffer from the prior call, so processStatus can
                    // log the command that came just before its status read.
                    this.previousCmd = this.pendingBytes;
                    this.pendingBytes = bytes;
                    // 0xff in the first byte means the COP did not answer; retry
                    byte[] filter;
                    for (filter = CopDriver.connection.filter(bytes); (filter[0] & 0xFF) == 0xFF; filter = CopDriver.connection.filter(bytes)) {
                        CopDriver.log.error("SPI err. 0xff");
                        Thread.sleep(100L);
                        // After 21 consecutive 0xFF replies, about 2.1 s of 100 ms pauses, the
                        // link is reset and it waits 1.5 s. The IOException thrown then is caught
                        // by the IOException handler below, which retries once.
                        if (++i > 20) {
                            CopDriver.connection.reset();
                            try {
                                Thread.sleep(1500L);
                            }
                            catch (InterruptedException err) {
                                err.printStackTrace();
                            }
                            throw new IOException("SPI 0xff");
                        }
                    }
                    command.parseResponse(filter);
                }
                catch (CrcException ex) {
                    // Cause -1 is logged as an unsupported command. A zero-filled reply of the
                    // command's length is parsed, the command is logged in hex, and the exception
                    // is rethrown.
                    if (ex.getCrcExceptionCause() == -1) {
                        final byte[] result;
                        result = new byte[command.getBuffer().length];
                        command.parseResponse(result);
                        CopDriver.log.error(new StringBuffer("[COP] Unsupported command:").append(HexUtils.convert(command.getBuffer())).toString());
                        throw ex;
                    }
                    // Any other CRC failure resets the link, waits 1 s and retries once. A failure
                    // of that retry propagates.
                    CopDriver.connection.reset();
                    try {
                        Thread.sleep(1000L);
                        command.parseResponse(CopDriver.connection.filter(command.getBuffer()));
                    }
                    catch (InterruptedException err) {
                        err.printStackTrace();
                    }
                }
                catch (IOException ex2) {
                    CopDriver.log.info(new StringBuffer("SPI err:").append(ex2).toString());
                    try {
                        CopDriver.connection.reset();
                        final byte[] bytes2 = command.getBuffer();
                        if ((bytes2[0] & 0xFF) == 0xFF) {
                            throw new IOException("SPI 0xff 2");
                        }
                        command.parseResponse(CopDriver.connection.filter(bytes2));
                    }
                    catch (Exception ex3) {
                        throw new IOException(ex2.getMessage());
                    }
                }
                catch (Exception ex4) {
                    ex4.printStackTrace();
                    throw new IOException(ex4.getMessage());
                }
                catch (Throwable t) {
                    throw new IOException(new StringBuffer("error:").append(t).toString());
                }
                finally {
                    // The caller's priority is restored on every path, including when the exchange
                    // throws.
                    Thread.currentThread().setPriority(priority);
                }
            }
        }
        catch (Throwable t) {
            // sneakyThrow always throws, so this throw statement never completes normally.
            throw CopDriver.sneakyThrow(t);
        }
    }

    // rethrows any exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Sends the first phase, then sends and returns the read command obtained from it. Holding
     * logTag across both sends keeps another thread's command from running between the two phases;
     * send can take the same monitor again because Java monitors are reentrant.
     */
    public ICopV1Command execute(final ICopV1TwoPhaseReadCommand command) throws IOException {
        synchronized (CopDriver.logTag) {
            this.send(command);
            ICopV1Command result;
            result = command.getReadCommand();
            this.send(result);
            return result;
        }
    }

    public void onResponse(final ICopPosStatus response) {
        // Called when processStatus finishes handling a status. It dispatches Event 32 when info
        // bit 8 of the position is active.
        if (response.getPosition().isInfoBitActive(8)) {
            this.dispatch(new Event(32));
        }
    }

    /**
     * Reads the iButton and passes it to IButtonHandler.handle with stopDispatch false. handle
     * returns true only for an invalid read that reports login while the last read was logged out,
     * and that result makes this send the init packets.
     */
    public final synchronized void checkIButton(final boolean b) throws IOException {
        final CopIButtonRead candidate = new CopIButtonRead();
        this.send(candidate);
        if (candidate.getFamilyCode() == 0) {
            CopDriver.log.info(new StringBuffer("iButton read failure, no family code:").append(HexUtils.convert(candidate.getIdentification())).toString());
        }
        if (this.ibutton.handle(candidate, false)) {
            CopDriver.log.info("iButton operation");
            IButtonHandler.sendInit(this);
        }
    }

    /**
     * Order matters. closed turns later send calls into no-ops, stop ends the worker, and the
     * connection is reset under logTag so no exchange is in progress during the reset. Pin
     * monitoring is stopped only if start had been called. The static references are then cleared,
     * so setLog, setDevice and a new connection are needed before another init.
     */
    public void shutdown() {
        this.closed = true;
        this.stop();
        this.flush();
        if (CopDriver.connection != null) {
            synchronized (CopDriver.logTag) {
                CopDriver.connection.reset();
                CopDriver.connection = null;
            }
        }
        if (CopDriver.polling) {
            try {
                CopDriver.device.getPin(ProviderConfig.pinEventInt).stopMonitoring();
            }
            catch (Exception ex) {
                CopDriver.log.error(new StringBuffer().append(CopDriver.logTag).append("poll suppress err.").toString(), ex);
            }
        }
        CopDriver.polling = false;
        CopDriver.device = null;
        CopDriver.state = null;
        CopDriver.log = null;
        CopDriver.worker = null;
        CopDriver.listener = null;
    }

    /**
     * Runs one full status cycle on the caller's thread and dispatches the same events the worker
     * would. Because processStatus is synchronized, it waits for any worker cycle already in
     * progress.
     */
    public ICopGeneralStatus poll() throws IOException {
        final CopGeneralStatus status = new CopGeneralStatus();
        this.processStatus(status);
        return status;
    }

    public final boolean isReady() {
        return CopDriver.polling;
    }

    /**
     * Worker loop: while the poll pin reads 1 and no tick is pending, it waits on lock for up to
     * CopDriver.timeout ms, then polls the status. The deadline moves forward by timeout each time
     * it has passed.
     */
    public void run() {
        CopDriver.running = true;
        // Deadline for the next timed poll. This local shadows the static timeout, which holds the
        // period.
        long timeout = System.currentTimeMillis() + CopDriver.timeout;
        CopGeneralStatus status = new CopGeneralStatus();
        Thread.currentThread().setPriority(6);
        while (CopDriver.running) {
            try {
                // A low pin, or busy already set by execute, skips the wait so the status is
                // polled at once.
                if (!CopDriver.busy && this.poller.read() == 1) {
                    synchronized (CopDriver.lock) {
                        final long n;
                        if ((n = timeout - System.currentTimeMillis()) > 0L) {
                            CopDriver.lock.wait(n);
                        }
                    }
                    // stop clears running and interrupts the wait. If the interrupt arrives during
                    // the wait, it lands in the empty handler below, and the loop test then ends
                    // the thread.
                    if (!CopDriver.running) {
                        break;
                    }
                }
                this.processStatus(status);
            }
            catch (InterruptedException err) {}
            catch (Throwable t) {
                t.printStackTrace();
                CopDriver.log.error(new StringBuffer("[COP] ").append(t).toString());
                // After a failure a fresh CopGeneralStatus is used, so a half-parsed one is not reused.
                status = new CopGeneralStatus();
            }
            // Example: with timeout 5000, a deadline of 10000 first seen as passed at 10003
            // becomes 15003. An early wake-up leaves the deadline unchanged, so the next wait only
            // covers the time that remains.
            if (System.currentTimeMillis() >= timeout) {
                timeout = System.currentTimeMillis() + CopDriver.timeout;
            }
        }
    }

    /**
     * Handles one CopGeneralStatus. Each event bit is cleared when it is handled, so only bits
     * nobody has handled are left for the grouped report at the end.
     */
    private synchronized void processStatus(final CopGeneralStatus status) throws IOException {
        // busy is cleared before the exchange, so a pin interrupt that arrives during it sets busy
        // again and causes another immediate poll.
        CopDriver.busy = false;
        // A negative Packet.protocolVersion turns polling off.
        if (Packet.protocolVersion < 0) {
            return;
        }
        this.send(status);
        final long bits = status.getStatus();
        // Fast path: when the ignition is valid and the masked 0x40C0 bits have not changed, only
        // onResponse runs.
        if (!status.hasActiveEvents() && CopDriver.state.ignitionValid && this.lastStatus == (bits & 0x40C0L)) {
            this.onResponse(status);
            return;
        }
        if (CopDriver.log.isDebugEnabled()) {
            logEvents(status.getEvents());
        }
        // Event bit 4, shown as "Ib" by logEvents, triggers an iButton read. Its failures are only
        // printed, so the remaining events are still handled.
        if (status.clearEvent(4L)) {
            try {
                this.checkIButton(false);
            }
            catch (Exception err) {
                err.printStackTrace();
            }
        }
        // Event 64, or an ignition state not yet marked valid, sets io's active flag from digital
        // input 7.
        if (status.isEventActive(64) || !CopDriver.state.ignitionValid) {
            // In this case, with input 7 low, wake-up reason 2048 and reset reason 0, io is set
            // active for about 10 ms and then set to the low input level.
            if (!CopDriver.state.ignitionValid && !status.isDinHigh(7) && status.getWakeUpReason() == 2048 && status.getResetReason() == 0) {
                this.io.setActive(null, true);
                try {
                    Thread.sleep(10L);
                }
                catch (InterruptedException ex) {}
            }
            this.io.setActive(null, status.isDinHigh(7));
            status.clearEvent(64L);
        }
        // Event 128 or a change in the masked bits stores the new value and dispatches Event 16
        // with it. Example: status bits 0x50C1 give 0x40C0, because the mask keeps only bits 6, 7
        // and 14. When bit 0x4000 is set, the LED mode also follows status bit 64.
        if (status.clearEvent(128L) || this.lastStatus != (bits & 0x40C0L)) {
            this.lastStatus = (int)(bits & 0x40C0L);
            if ((this.lastStatus & 0x4000) != 0x0) {
                CopDriver.device.setLedMode(status.isStatusSet(64));
            }
            final Event event = new Event(16);
            event.setPayload(new Integer(this.lastStatus));
            this.dispatch(event);
        }
        // Clear status bit 0x1000 dispatches OFF. When it is set, the previous command is logged
        // and, for the first ten such reports while sysErrCount counts from 0, the COP error list
        // is read and logged before ON is dispatched.
        if (status.isEventActive(32)) {
            final Event event = new Event(6);
            if ((bits & 0x1000L) == 0x0L) {
                event.setPayload(IntConstants.OFF);
            }
            else {
                CopDriver.log.error(new StringBuffer().append(CopDriver.logTag).append("SYS ERR:").append(HexUtils.convert(this.previousCmd)).toString());
                try {
                    if (this.sysErrCount++ < 10) {
                        final CopSysErrorRead list = new CopSysErrorRead();
                        this.send(list);
                        final int count;
                        final StringBuffer log = new StringBuffer("COP SYS error count: ");
                        log.append(count = list.getErrorCount());
                        try {
                            for (int i = 0; i < count; ++i) {
                                log.append('\n');
                                log.append("error:");
                                log.append(HexUtils.convert(list.getErrorAtIndex(i)));
                            }
                        }
                        catch (Exception err) {
                            err.printStackTrace();
                        }
                        CopDriver.log.error(log);
                    }
                }
                catch (Exception err) {
                    err.printStackTrace();
                }
                event.setPayload(IntConstants.ON);
            }
            this.dispatch(event);
            status.clearEvent(32L);
        }
        // The status itself goes to sendResult, which reads a separate position only when the
        // status has none.
        if (status.clearEvent(2L)) {
            this.sendResult(status);
        }
        if (status.clearEvent(1L)) {
            this.io.takeFrame();
        }
        if (status.clearEvent(4194304L)) {
            final Event event = new Event(61);
            event.setPayload(status.getPosition());
            this.dispatch(event);
        }
        // clearEvent runs before sendIfEnabled is called, so each bit is cleared even when nothing
        // is dispatched.
        this.sendIfEnabled(CopDriver.evUsart0, status.clearEvent(8L));
        this.sendIfEnabled(CopDriver.evUsart2, status.clearEvent(8192L));
        this.sendIfEnabled(CopDriver.evUsart1, status.clearEvent(16L));
        this.sendIfEnabled(CopDriver.evUsart3, status.clearEvent(2147483648L));
        this.sendIfEnabled(CopDriver.evUsart4, status.clearEvent(536870912L));
        this.sendIfEnabled(CopDriver.evTacho, status.clearEvent(512L));
        // Event 24 is dispatched only when event bit 256 was set and status bit 0x8000 is on.
        this.sendIfEnabled(new Event(24), status.clearEvent(256L) & (bits & 0x8000L) != 0x0L);
        if (status.clearEvent(1024L)) {
            final Event event = new Event(25);
            event.setPayload(((bits & 0x10000L) != 0x0L) ? IntConstants.ON : IntConstants.OFF);
            this.dispatch(event);
        }
        if (status.clearEvent(2048L)) {
            final Event event = new Event(26);
            event.setPayload(((bits & 0x20000L) != 0x0L) ? IntConstants.ON : IntConstants.OFF);
            this.dispatch(event);
        }
        this.sendIfEnabled(CopDriver.evDlkp, status.clearEvent(4096L));
        // events is captured before the group mask is cleared, so reportFlags sees those bits,
        // while bits handled above are already gone from it.
        final int events = status.getEvents();
        if (status.clearEvent(255787008L)) {
            this.io.reportFlags(events);
        }
        this.onResponse(status);
    }

    /**
     * Whenever info bit 2 is active, CopPosStatusRead.eventDetected() is true or the info word is
     * zero, dispatches Event 5 with DEFAULT_ON when the current fix is neither 0 nor 1, and with
     * DEFAULT_OFF otherwise. Info bit 4 also dispatches Event 29 carrying the result.
     */
    public final void sendResult(ICopPosStatus result) throws IOException {
        IPosition timestamp = null;
        // With no result or no timestamp, a CopPosStatusRead(0) is read from the COP and used in its place.
        if (result == null || null == (timestamp = result.getPosition())) {
            final CopPosStatusRead read = new CopPosStatusRead(0);
            this.send(read);
            result = read;
            timestamp = result.getPosition();
        }
        if (timestamp.isInfoBitActive(2) || CopPosStatusRead.eventDetected() || timestamp.getInfo() == 0) {
            final Integer mode = ((result.getCurrentFix() != 1 && result.getCurrentFix() != 0) ? IntConstants.DEFAULT_ON : IntConstants.DEFAULT_OFF);
            this.dispatch(new Event(5, 109757585, mode, result));
        }
        if (timestamp.isInfoBitActive(4)) {
            final Event event = new Event(29);
            event.setPayload(result);
            this.dispatch(event);
        }
    }

    public static void setLog(final Log log) {
        CopDriver.log = log;
    }

    public final void setIo(final Session io) {
        this.io = io;
    }

    public static void setDevice(final IoPinApi device) {
        CopDriver.device = device;
    }

    public final void sendIfEnabled(final Message payload, final boolean b) {
        if (b) {
            this.dispatch(payload);
        }
    }

    /**
     * Builds a comma-separated list of names for the set bits, and bits without a name give "Other
     * COPEV:" and the index. Example: n = 0x41 logs "[COP] ev.IO,IGN,". Bits 16 to 21 map to PWD:1
     * to PWD:6, and bits 24 to 27 map to PWD:7 to PWD:10. debugBuf is static and is rebuilt on
     * each call.
     */
    public static final void logEvents(final long n) {
        if (n != 0L) {
            CopDriver.debugBuf.delete(9, CopDriver.debugBuf.length());
            long n2 = 1L;
            String s;
            // n2 steps through the single-bit masks 1, 2, 4 and so on, up to bit 63.
            for (int i = 0; i < 64; ++i) {
                if ((n & n2) != 0x0L) {
                    switch (i) {
                        default:
                            s = new StringBuffer("Other COPEV:").append(i).toString();
                            break;
                        case 0:
                            s = "IO";
                            break;
                        case 1:
                            s = "POS";
                            break;
                        case 2:
                            s = "Ib";
                            break;
                        case 3:
                            s = "USART0";
                            break;
                        case 4:
                            s = "USART1";
                            break;
                        case 5:
                            s = "SYS";
                            break;
                        case 6:
                            s = "IGN";
                            break;
                        case 7:
                            s = "PWR";
                            break;
                        case 8:
                            s = "CAN";
                            break;
                        case 9:
                            s = "TACHO";
                            break;
                        case 10:
                            s = "Chg";
                            break;
                        case 11:
                            s = "Motion";
                            break;
                        case 12:
                            s = "DLKP";
                            break;
                        case 13:
                            s = "USART2";
                            break;
                        case 14:
                            s = "RDL";
                            break;
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                            s = new StringBuffer("PWD:").append(i - 15).toString();
                            break;
                        case 22:
                            s = "ACC";
                            break;
                        case 24:
                        case 25:
                        case 26:
                        case 27:
                            s = new StringBuffer("PWD:").append(i - 17).toString();
                            break;
                        case 31:
                            s = "USART3";
                            break;
                        case 38:
                            s = "Bluetooth";
                            break;
                        case 39:
                            s = "V-USART";
                            break;
                    }
                    CopDriver.debugBuf.append(s);
                    CopDriver.debugBuf.append(",");
                }
                n2 <<= 1;
            }
            CopDriver.log.info(CopDriver.debugBuf);
        }
    }

    /**
     * Returns null after shutdown, because shutdown clears state.
     */
    public static Payload getStatusObject() {
        return CopDriver.state;
    }

    /**
     * Pin callback. For pinEventInt, a low pin sets busy and wakes the worker under lock, so the
     * status is polled without waiting for the timeout. A high pin does nothing here.
     */
    public final void execute(final int n) {
        if (n == ProviderConfig.pinEventInt) {
            try {
                if (this.poller.read() == 0) {
                    synchronized (CopDriver.lock) {
                        CopDriver.busy = true;
                        CopDriver.lock.notifyAll();
                    }
                }
            }
            catch (Exception err) {
                err.printStackTrace();
            }
        }
    }
}
