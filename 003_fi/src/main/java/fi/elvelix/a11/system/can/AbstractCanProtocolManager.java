/*
 * Runs a background poll loop for one CAN protocol: each pass calls sendRequests, then poll reads
 * records through the subclass's read, hands them to every registered listener and sleeps. start
 * goes through handleThread, which creates a thread only when the poll interval is positive and no
 * thread exists. stop, release and a non-positive interval clear m_running, so the loop ends after
 * its current pass. m_thread names the thread allowed to loop, and read, activate and listener
 * delivery share this object's monitor.
 */
package fi.elvelix.a11.system.can;

import fi.elvelix.aseries.system.configure.IConfigurable;
import fi.elvelix.aseries.system.configure.IConfiguration;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.Log;

/**
 * Abstract class for different protocol managers. Handles settings and poll
 * thread for a protocol manager.
 */
public abstract class AbstractCanProtocolManager implements ICanProtocolManager, Runnable, IConfigurable {

    protected ICanProtocolSimpleSetting m_setting;
    /**
     * Set by run on entry and cleared by stop, release, handleThread(false) or a non-positive
     * interval; checked once per pass, so a clear takes effect after the current sleep.
     */
    protected boolean m_running;
    protected IConfiguration m_conf;
    protected ICanPortManager m_port;
    // Polling interval
    protected int m_pollInterval;
    protected Log m_log;
    /**
     * Listeners keyed by a caller-supplied id; putting the same id again replaces the earlier
     * listener, and as a Hashtable it rejects null ids and listeners.
     */
    protected Hashtable m_listeners;
    /**
     * The thread allowed to run the loop; setting it to null makes a running loop exit at its next
     * check.
     */
    protected Thread m_thread;

    public AbstractCanProtocolManager(ICanPortManager port, Log log) {
        m_port = port;
        m_log = log;
        m_listeners = new Hashtable();
    }

    /**
     * Configures basic settings of protocol.
     */
    public void configureBasicSettings(ICanProtocolSimpleSetting setting) {
        m_setting = setting;
    }

    public ICanProtocolSimpleSetting getBasicSettings() {
        return m_setting;
    }

    /**
     * Sets to stop running protocol.
     */
    public void release() {
        m_running = false;
    }

    /**
     * True only once a configuration object has been stored in m_conf.
     */
    public boolean isPersistencySupported() {
        if (m_conf != null) {
            return true;
        }
        return false;
    }

    /**
     * Runnable, keep running until is told to stop.
     */
    public void run() {
        m_running = true;
        try {
            // The identity check lets handleThread(false) retire this loop even if m_running is
            // set again meanwhile.
            while (m_running && m_thread == Thread.currentThread()) {
                sendRequests();
                poll();
            }
            synchronized (this) {
                // Clear m_thread only if it is still this thread, so a thread started after this
                // one was retired keeps its entry.
                if (m_thread == Thread.currentThread()) {
                    m_thread = null;
                }
            }
        } catch (Exception e) {
            m_thread = null;
            e.printStackTrace();
        }
    }

    protected void sendRequests() {
    }

    /**
     * Check CAN bus status and reactivate if needed
     */
    protected synchronized void checkCanBus(int busStatus) {
        // Status 3 means bits 0 and 1, port and protocol active, are both set; any other status
        // while running is logged as a read error. Example: 0x11 has bit 1 clear, so
        // activate(true) is tried, the error is logged as 11 and bit 4 adds the overflow warning.
        if (m_running && (busStatus != 3)) {
            if (((busStatus & 0x2) == 0)) {
                try {
                    activate(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // These are serious Bus defects, but report only
            if (m_log != null) {
                m_log.error("[FMS] CAN Read error detected:" + Integer.toString(busStatus, 16));
                if ((busStatus & 0x0010) != 0) {
                    m_log.warn("[CAN] Message overflow, data lost.");
                }
            }
        }
    }

    /**
     * Sets a message listener that listens to received CAN messages.
     */
    public void setMessageListener(Object id, ICanProtocolMessageListener listener) {
        m_listeners.put(id, listener);
    }

    /**
     * Removes message listener by id.
     */
    public void removeMessageListener(Object id) {
        m_listeners.remove(id);
    }

    /**
     * Returns the polling interval.
     */
    public int getPollInterval() {
        return m_pollInterval;
    }

    /**
     * Sets the polling interval.
     */
    public void setPollInterval(int interval) {
        m_pollInterval = interval;
        // Zero or negative stops the loop; positive values under 200 ms become 1000 ms, so 150
        // becomes 1000 while 200 stays 200.
        if (m_pollInterval <= 0) {
            m_running = false;
        } else if (m_pollInterval < 200) {
            m_pollInterval = 1000;
        }
    }

    /**
     * Polls and reads new messages
     */
    public boolean poll() {
        boolean dataRead = false;
        try {
            // read and delivery run under the monitor, so checkCanBus, handleThread and
            // protocolStatusRead wait for a full delivery; the sleep below runs outside it.
            synchronized (this) {
                ICanDataRecord[] records = this.read();
                if (records != null && records.length > 0) {
                    Enumeration listenerEnum = m_listeners.elements();
                    dataRead = true;
                    while (listenerEnum.hasMoreElements()) {
                        // Each listener is wrapped separately so one that throws does not stop
                        // delivery to the rest.
                        try {
                            ((ICanProtocolMessageListener) listenerEnum.nextElement())
                                    .notifyMessages(records);
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("CAN notify failure");
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("[CAN] poll exception:" + e);
            e.printStackTrace();
        }
        try {
            long nextTry = m_port.nextRetryTime();
            // Sleeps at least the poll interval, longer if the port reports a later retry time: an
            // interval of 1000 with a retry 2500 ms away gives 2500 ms.
            Thread.sleep(Math.max(m_pollInterval, nextTry - System.currentTimeMillis()));
        } catch (InterruptedException e) {
        }

        return dataRead;
    }

    public abstract void persistSettings();

    public abstract void sendMessage(ICanProtocolData data) throws IOException;

    public abstract ICanDataRecord[] read() throws IOException;

    public abstract void clearListItems();

    public abstract void addListItem(ICanListItem item) throws IllegalArgumentException;

    public abstract void activate(boolean active) throws IllegalArgumentException, IOException;

    /**
     * Starts or stops thread
     */
    protected synchronized void handleThread(boolean active, Runnable runnable) {
        if (active) {
            // With the default interval of 0 this does nothing, so setPollInterval must get a
            // positive value before start.
            if (m_pollInterval > 0) {
                if (m_thread == null) {
                    m_thread = new Thread(runnable);
                    m_thread.start();
                }
            }
        } else {
            m_running = false;
            if (m_thread != null) {
                try {
                    // interrupt wakes the loop from its sleep in poll, and clearing m_thread makes
                    // it fail the identity check and exit.
                    m_thread.interrupt();
                    m_thread = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads and stores protocol status.
     */
    public synchronized void protocolStatusRead(ICanProtocolConfig config) throws IOException {
        m_port.protocolStatusRead(config);
    }

    public abstract void configure(IConfiguration conf);

    public int getPort() {
        return m_port.getPort();
    }

    public void start() {
        handleThread(true, this);
    }

    public void stop() {
        m_running = false;
    }
}
