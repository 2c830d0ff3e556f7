/*
 * Connects a BLE module behind a COP driver to a serial port and routes what the module sends.
 * startBleModule switches the module on with COP commands, checks a status bit, and then opens the
 * serial streams. A runner thread, started by initialize, waits on READ_LOCK until handleEvent
 * reports COP event 67. It then reads the port, splits the text on CMD_END_MARK, and sends each
 * piece to event listeners, data listeners or the command callback. The flags m_run and
 * m_dataAvailable are shared between threads, and setCallback must be called before any ACK, NACK
 * or response arrives because m_commandCallback is used without a null check.
 */
package fi.elvelix.a11.system.bluetooth.ble.hardware;

import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.event.IEvent;
import fi.elvelix.a1.system.utils.IConnector;
import fi.elvelix.a1.system.utils.Platform;
import fi.elvelix.a1.system.utils.StringTokenizer;
import fi.elvelix.a11.system.bluetooth.ble.connected.IBleEventListener;
import fi.elvelix.a11.system.bluetooth.ble.connected.IBleUnsolicitedDataListener;
import fi.elvelix.a11.system.cop.commands.CopBleControl;
import fi.elvelix.a11.system.cop.commands.CopBleStatusRead;
import fi.calnovan.collect.IntObjectMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.CommConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

import org.apache.commons.logging.Log;

public class BleCopInterface implements IBleCopInterface, Runnable {

    /**
     * Together with BAUD_RATE, this builds the URL
     * "comm:COM10;baudrate=115200;parity=none;bitsperchar=8;stopbits=1" in openCopBleSerialPort.
     */
    private static final int PORT_NUMBER = 10;

    private static final int BAUD_RATE = 115200;

    private ICopDriver m_copDriver;

    private Log m_log;

    private IConnector m_connector;

    private CommConnection m_serialPortConnection;

    private InputStream m_serialInputStream;

    private OutputStream m_serialOutputStream;

    private Thread m_runnerThread;

    /**
     * Static, so every instance shares one monitor; handleEvent notifies it and run waits on it.
     */
    private static final Object READ_LOCK = new Object();

    /**
     * Set by handleEvent and cleared by readData at the start of each read; the runner sleeps only
     * while it is false.
     */
    private volatile boolean m_dataAvailable;

    private IBleCommandCallback m_commandCallback;

    /**
     * True from the first piece of a multi-part response until the end mark that completes it;
     * while true, lines without a known prefix and bare end marks are treated as parts of the
     * response.
     */
    private boolean m_responseInProgress;

    /**
     * Collects response pieces, even across separate reads, until the text ends with CMD_END_MARK.
     */
    private String m_commandResponse = "";

    /**
     * Keyed by caller-supplied objects; dispatch workers walk it by index while holding its
     * monitor.
     */
    private IntObjectMap m_eventListeners = new IntObjectMap(1, 1);

    private IntObjectMap m_dataListeners = new IntObjectMap(1, 1);

    private volatile boolean m_run;

    public BleCopInterface(ICopDriver copDriver, Log log) {
        m_copDriver = copDriver;
        m_log = log;
        m_connector = Platform.createConnector();
        // Registering here, before initialize, means handleEvent can already set m_dataAvailable;
        // the runner then reads at once when it starts, without waiting.
        m_copDriver.addEventListener("bleCopInterface", this);
        m_run = true;
    }

    /** {@inheritDoc} */
    public void setCallback(IBleCommandCallback callback) {
        m_commandCallback = callback;
    }

    /** {@inheritDoc} */
    public void initialize() throws IOException {
        // A second call throws IllegalStateException, and release never clears m_runnerThread, so
        // an instance cannot be initialized again.
        if (m_runnerThread == null) {
            m_runnerThread = new Thread(this);
            m_runnerThread.start();
        } else {
            throw new IllegalStateException("BLE COP interface already initialized");
        }
    }

    /** {@inheritDoc} */
    public void release() {
        // m_run is cleared before the interrupt so that the woken runner finds its loop conditions
        // already false; otherwise the interrupt flag it sets again would make each later wait
        // throw at once.
        m_run = false;
        if (m_runnerThread != null) {
            m_runnerThread.interrupt();
        }
        // Failures while stopping are only logged, so release never throws.
        try {
            stopBleModule();
            m_log.trace("BleCopInterface released");
        } catch (Exception e) {
            m_log.error("Stopping BLE module failed: " + e);
        }
    }

    /** {@inheritDoc} */
    public void startBleModule() throws IOException {
        CopBleControl bleControl = new CopBleControl();
        CopBleStatusRead bleStatus = new CopBleStatusRead();

        // The 2000 ms sleep gives the module time to start before its status is read; an interrupt
        // cuts the sleep short and the status is read early.
        bleControl.setSettings(0);
        bleControl.setActive(true);
        m_copDriver.sendCommand(bleControl);
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        m_copDriver.sendCommand(bleStatus);
        // Bit mask 2 must be set: a status of 3 passes, while a status of 1 throws and leaves the
        // port closed.
        if ((bleStatus.getStatus() & 2) == 0) {
            throw new IOException("BLE module SW not running!");
        }

        m_log.trace("BLE module SW running");

        openCopBleSerialPort();
    }

    /** {@inheritDoc} */
    public void stopBleModule() throws IOException {
        m_log.trace("Stopping BLE module...");
        // The port is closed before the module is switched off, and closeCopBleSerialPort swallows
        // its own errors, so the deactivate command is always sent.
        closeCopBleSerialPort();
        CopBleControl bleControl = new CopBleControl();
        bleControl.setActive(false);
        m_copDriver.sendCommand(bleControl);
        m_log.trace("BLE module stopped");
    }

    /** {@inheritDoc} */
    public void sendData(String msg) throws IOException {
        m_log.trace("Sending to BLE: " + msg);
        // Requires a successful startBleModule, which sets the stream. No end mark is appended, so
        // msg must already contain it. The bytes use the platform default charset.
        m_serialOutputStream.write(msg.getBytes());
    }

    /**
     * Returns everything read within waitTime ms, or null if nothing arrives; it stops early once
     * bytes have been read and a 200 ms poll finds no more.
     */
    private String readData(int waitTime) throws IOException {
        byte[] buf;
        int readCount;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        long endTime = System.currentTimeMillis() + waitTime;

        // The flag is cleared before the first check, even when nothing is then read, so the
        // runner goes back to waiting instead of spinning.
        m_dataAvailable = false;

        int availableBytes = m_serialInputStream.available();
        // With waitTime 1000 and 10 bytes waiting, it reads them, sleeps 200 ms, finds 0 available
        // and breaks after about 200 ms. With no data at all, it runs about five polls and returns
        // null.
        while (System.currentTimeMillis() < endTime) {
            if (availableBytes > 0) {
                buf = new byte[availableBytes];
                readCount = m_serialInputStream.read(buf);
                // Only readCount bytes are copied, because read may return fewer than requested.
                bos.write(buf, 0, readCount);
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            availableBytes = m_serialInputStream.available();
            if (bos.size() > 0 && availableBytes < 1) {
                break;
            }
        }

        if (bos.size() > 0) {
            return new String(bos.toByteArray());
        } else {
            m_log.trace("Got from BLE: nothing!");
            return null;
        }
    }

    private void openCopBleSerialPort() throws IOException {
        StringBuffer urlsb = new StringBuffer();
        urlsb.append("comm:COM");
        urlsb.append(PORT_NUMBER);
        urlsb.append(";baudrate=");
        urlsb.append(BAUD_RATE);
        urlsb.append(";parity=none");
        urlsb.append(";bitsperchar=8");
        urlsb.append(";stopbits=1");

        // Opening through m_connector lets setConnector replace the platform connector.
        m_serialPortConnection = (CommConnection) m_connector.open(urlsb
                .toString());
        m_serialInputStream = ((InputConnection) m_serialPortConnection)
                .openInputStream();
        m_serialOutputStream = ((OutputConnection) m_serialPortConnection)
                .openOutputStream();
        m_log.trace("COP BLE serial port opened");
    }

    private void closeCopBleSerialPort() {
        m_log.trace("Closing COP BLE serial port...");
        // Each resource is closed and set to null on its own, so a failed close does not skip the
        // rest, and calling this when nothing is open does nothing.
        if (m_serialInputStream != null) {
            try {
                m_serialInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            m_serialInputStream = null;
        }
        if (m_serialOutputStream != null) {
            try {
                m_serialOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            m_serialOutputStream = null;
        }
        if (m_serialPortConnection != null) {
            try {
                m_serialPortConnection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            m_serialPortConnection = null;
        }
        m_log.trace("COP BLE serial port closed");
    }

    /* package scope */void setStreams(InputStream inputStream,
            OutputStream output) {
        // Sets the streams with no connection, so a later close only closes these two streams.
        m_serialInputStream = inputStream;
        m_serialOutputStream = output;
    }

    /* package scope */void setConnector(IConnector connector) {
        m_connector = connector;
    }

    /** {@inheritDoc} */
    public void handleEvent(IEvent event) {
        // COP event signalling that BLE data is available for reading
        if (event.getEventType() == 67) {
            m_log.trace("[BLE] BleCopInterface handleEvent: "
                    + event.getEventType());
            // Only event type 67 is acted on. Setting the flag under READ_LOCK and calling
            // notifyAll wakes the runner before its 10 s wait timeout.
            synchronized (READ_LOCK) {
                m_dataAvailable = true;
                READ_LOCK.notifyAll();
            }
        }
    }

    private void handleIncomingData() {
        m_log.trace("[BLE] handleIncomingData");
        try {
            // Each wakeup reads within a 1000 ms window; an IOException is logged and the runner
            // goes back to waiting.
            String data = readData(1000);
            m_log.trace("[BLE] data in: " + data);

            if (data != null) {
                handleMultipleCommands(data);
            }
        } catch (IOException e) {
            m_log.error("Reading incoming BLE data failed: " + e.getMessage());
        }
    }

    void handleMultipleCommands(String data) {
        // each BLE command ends with '\r'
        StringTokenizer stk = new StringTokenizer(data,
                String.valueOf(IBleCommandInterface.CMD_END_MARK), true);
        String token;
        while (stk.hasMoreTokens()) {
            token = stk.nextToken();
            if (!token.trim().equals("")) {
                handleIncomingCommand(token);
            } else if (m_responseInProgress
                    && token.equals(String.valueOf(IBleCommandInterface.CMD_END_MARK))) {
                handleIncomingResponse(token);
            }
        }
    }

    private void handleIncomingCommand(String data) {

        m_log.trace("[BLE] Incoming: " + data);

        if (data.startsWith(IBleCommandInterface.EVENT_CMD_START)) {
            // Only the single character after "$E;" is parsed, so event types are 0 to 9. A
            // non-digit or missing character there is logged and the line is dropped.
            int eventType;
            try {
                eventType = Integer.parseInt(data.substring(
                        IBleCommandInterface.EVENT_CMD_START.length()).substring(0, 1));
            } catch (NumberFormatException e) {
                m_log.error("[BLE] Invalid event: " + data);
                return;
            } catch (StringIndexOutOfBoundsException e) {
                m_log.error("[BLE] Invalid event: " + data);
                return;
            }
            m_log.trace("[BLE] Event dispatch: " + eventType);
            dispatchEvent(eventType);
        } else if (data.startsWith(IBleCommandInterface.MESSAGE_CMD_START)) {
            // The prefix and the last character are removed: for "$M;abc", start is 3 and end is
            // 5, giving "ab".
            int start = IBleCommandInterface.MESSAGE_CMD_START.length();
            int end = data.length() - 1;
            dispatchData(data.substring(start, end));
        } else if (data.startsWith(IBleCommandInterface.CMD_RESP_ACK)
                || data.startsWith(IBleCommandInterface.CMD_RESP_NACK)) {
            // An ACK or NACK goes straight to the callback and does not touch the response buffer.
            m_commandCallback.notifyResponse(data);
        } else if (data.startsWith(IBleCommandInterface.DEBUG_CMD_START)) {
            // substring(3) removes the three-character debug prefix.
            m_log.debug("[BLE] " + data.substring(3));
        } else if (m_responseInProgress || data.startsWith(IBleCommandInterface.CMD_RESP_START_DATA)) {
            handleIncomingResponse(data);
        }
    }

    private void handleIncomingResponse(String data) {
        m_responseInProgress = true;

        m_commandResponse += data;
        m_log.trace("[BLE] concat: " + m_commandResponse);

        // The response completes only when the collected text ends with the end mark; the buffer
        // and flag are then reset for the next response.
        if (m_commandResponse.endsWith(String.valueOf(IBleCommandInterface.CMD_END_MARK))) {
            m_log.trace("[BLE] resp done");
            m_commandCallback.notifyResponse(m_commandResponse);
            m_commandResponse = "";
            m_responseInProgress = false;
        }
    }

    /**
     * The listener map's monitor is held for the whole loop, so add and remove calls wait until
     * every listener has seen the event; separate dispatches run on separate threads, so their
     * order is not fixed.
     */
    private class EventDispatchWorker implements Runnable {

        private int event;

        public EventDispatchWorker(int event) {
            this.event = event;
        }

        public void run() {
            synchronized (m_eventListeners) {
                for (int i = 0; i < m_eventListeners.size(); i++) {
                    ((IBleEventListener) m_eventListeners.valueAt(i))
                            .handleEvent(event);
                }
            }
        }
    }

    /** {@inheritDoc} */
    public void dispatchEvent(int event) {
        // A new thread for each event keeps slow listeners from delaying the runner's next read.
        new Thread(new EventDispatchWorker(event)).start();
    }

    /** {@inheritDoc} */
    public void removeEventListener(Object key) {
        synchronized (m_eventListeners) {
            m_eventListeners.removeKey(key);
        }
    }

    /** {@inheritDoc} */
    public void removeAllEventListeners() {
        synchronized (m_eventListeners) {
            m_eventListeners.clear();
        }
    }

    /** {@inheritDoc} */
    public void addEventListener(Object key, IBleEventListener listener) {
        synchronized (m_eventListeners) {
            m_eventListeners.put(key, listener);
        }
    }

    /** {@inheritDoc} */
    public void addDataListener(Object key, IBleUnsolicitedDataListener listener) {
        synchronized (m_dataListeners) {
            m_dataListeners.put(key, listener);
        }
    }

    /**
     * Delivers one message to every data listener under the map's monitor, using the same pattern
     * as EventDispatchWorker.
     */
    private class DataDispatchWorker implements Runnable {

        private String data;

        public DataDispatchWorker(String data) {
            this.data = data;
        }

        public void run() {
            synchronized (m_dataListeners) {
                for (int i = 0; i < m_dataListeners.size(); i++) {
                    ((IBleUnsolicitedDataListener) m_dataListeners
                            .valueAt(i)).handleData(data);
                }
            }
        }
    }

    /** {@inheritDoc} */
    public void dispatchData(String data) {
        new Thread(new DataDispatchWorker(data)).start();
    }

    /** {@inheritDoc} */
    public void removeDataListener(Object key) {
        synchronized (m_dataListeners) {
            m_dataListeners.removeKey(key);
        }
    }

    /** {@inheritDoc} */
    public void removeAllDataListeners() {
        synchronized (m_dataListeners) {
            m_dataListeners.clear();
        }
    }

    /** {@inheritDoc} */
    public void clearResponseBuffer() {
        // Throws away a partial response. This is not synchronized with the runner, which also
        // writes these fields.
        m_commandResponse = "";
        m_responseInProgress = false;
    }

    /** {@inheritDoc} */
    public void run() {
        while (m_run) {
            // A 10 s timeout with no data just waits again. handleIncomingData runs outside the
            // lock, so handleEvent is not blocked while a read takes place.
            synchronized (READ_LOCK) {
                while (m_run && !m_dataAvailable) {
                    try {
                        READ_LOCK.wait(10000);
                    } catch (InterruptedException e) {
                        // The interrupt flag is set again here; the loop ends only because release
                        // has already cleared m_run.
                        Thread.currentThread().interrupt();
                    }
                }
            }
            if (m_run) {
                handleIncomingData();
            }
        }
    }
}
