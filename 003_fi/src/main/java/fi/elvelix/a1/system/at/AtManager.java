/*
 * Serializes AT commands to one IAtCommand adapter and relays unsolicited result codes to keyed
 * handlers. initialize loads AtCommandGalsatia by reflection and sets it up with the constructor's
 * flag bits. Each send then checks initialization, normalizes the command and holds the adapter's
 * monitor. The manager registers itself as the adapter's IUrcHandler: handleUrc splits incoming
 * text into events and queues them under the ATM lock, and a dispatcher thread started with the
 * first handler drains the queue.
 */
package fi.elvelix.a1.system.at;

import fi.elvelix.a1.system.watchdog.IWatchdog;
import fi.calnovan.collect.ObjectArrayList;
import fi.calnovan.collect.IntObjectMap;
import fi.bluepoint.utils.HexUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;

public class AtManager implements IAtManager,Runnable {
	protected Log m_log;
	protected IAtCommand m_atCommand;
	private String m_latestCommand="";
	/**
	 * Milliseconds a send may stay pending before the next sendAt cancels it.
	 */
	private int m_cancelTimeout=60000;
	
	protected IntObjectMap m_urcHandlers;
	protected boolean m_initialized;
	/**
	 * Bit flags from the constructor: 0x01 csd, 0x02 ring, 0x04 dsr, 0x08 conn.
	 */
	private int m_enabled;
	private long m_latestSendTime;
	protected ObjectArrayList m_urcQueue;
	private Thread m_urcHandlerThread;
	/**
	 * Start time of the command being sent, reset to zero once a send returns normally; a non-zero
	 * value marks a send that has not.
	 */
	private volatile long m_sentToAt;
	private final StringBuffer m_buf = new StringBuffer(30);
	private IWatchdog m_watchdog;
	private Timer m_timeoutTimer;
	static long AT_RESET_TIMEOUT_MS = 15*60*1000; // 15 minutes
	private Object m_list;
	private static int m_numInstances;

	private static final String CR = "\r";
	private static final char CR_CHAR = '\r';
	private static final String CTRLZ = "\32";
	private static final String AT = "AT";
	public String ATM="[AT] ";

	public AtManager(Log l, boolean csd) {
		create(l, csd, false, false, true);
		m_numInstances++;
	}

	public AtManager(Log l, boolean csd, boolean ring, boolean dsr, boolean conn) {
		create(l,csd,ring,dsr,conn);
	}

	private void create(Log l, boolean csd, boolean ring, boolean dsr, boolean conn) {
		if (l == null) 
			throw new IllegalArgumentException();
		m_log = l;
		if(csd) m_enabled |= 0x01;
		if(ring) m_enabled |= 0x02;
		if(dsr) m_enabled |= 0x04;
		if(conn) m_enabled |= 0x08;
	}

	/**
	 * Runs only until m_initialized is set, and release clears it again. Any failure, including a
	 * missing class, surfaces as an IOException carrying the cause's message.
	 */
	public synchronized void initialize() throws IOException {
		if(!m_initialized){
			try{
				IAtCommand atCommand = null;
				String cls ="fi.elvelix.a1.system.at.AtCommandGalsatia";
				Class cl = Class.forName(cls);
				atCommand = (IAtCommand)cl.newInstance();
				// Arguments are passed in the interface order csd, ring, dsr, conn.
				atCommand.initialize((m_enabled & 0x01) == 0x01, (m_enabled & 0x02) == 0x02, (m_enabled & 0x04) == 0x04, (m_enabled & 0x08) == 0x08);
				initialize(atCommand);
			} catch (Exception e){
				throw new IOException("AT "+e.getMessage());
			}
		}
	}


	/**
	 * A handler added before initialization has already created m_urcHandlers, so registration
	 * with the new adapter happens here; otherwise addUrcHandler does it.
	 */
	protected void initialize(IAtCommand ac) {
		m_atCommand = ac;
		if(m_urcHandlers!=null)
			m_atCommand.addListener(this);
		m_initialized = true;
	}

	public long getCancelTimeout() {
		return m_cancelTimeout;
	}

	public void setCancelTimeout(int to) {
		m_cancelTimeout = to;
	}


	public synchronized void addUrcHandler(Object key, IUrcHandler urcHandler) {
		if(urcHandler==null) throw new IllegalArgumentException("handler");
		if(m_urcHandlers == null) {
			m_urcHandlers = new IntObjectMap(4,2);
			if (m_atCommand != null) {
				m_atCommand.addListener(this);
			}
			m_urcQueue = new ObjectArrayList();
			m_urcHandlerThread = new Thread(this);
			m_urcHandlerThread.start();
		}
		synchronized(m_urcHandlers) {
			m_urcHandlers.put(key, urcHandler);
		}
	}
	public void removeUrcHandler(Object key) {
		if(m_urcHandlers!=null){
			synchronized(m_urcHandlers){
				m_urcHandlers.removeKey(key);
			}
		}
	}

	/**
	 * Stops the dispatcher by interrupting it and nulling the map its loop checks. It then drops a
	 * data connection if CONN is up and cancels any command, ignoring those failures, while a
	 * failing adapter release is only logged.
	 */
	public void release() {
		m_initialized = false;
		if(m_urcHandlerThread!=null){
			m_urcHandlerThread.interrupt();
			m_urcHandlerThread = null;
			m_urcHandlers.clear();
			m_urcHandlers = null;
		}
		try {
			if(m_atCommand.getCONN()) {
				m_atCommand.breakConnection();
			}
			m_atCommand.cancelCommand();
		} catch (Exception e){
		}
		try{
			m_atCommand.release();
		} catch (Exception e){
			m_log.warn(ATM,e);
		}
		m_urcQueue = null;
		m_numInstances--;
	}
	
	public static int getNumInstances(){
		return m_numInstances;
	}

	public boolean isCsdEnabled() {
		return (m_enabled & 0x01) == 0x01;
	}

	public boolean isInitialized() {
		return m_initialized;
	}

	/**
	 * Returns the index of the next CR LF at or after start, or -1 if none is found or nothing
	 * follows it. For "\r\nA\r\nB", starting at 1 gives 3. A CR LF that ends an event stays with
	 * it when the next event brings its own: for "\r\nA\r\n\r\nB" it gives 5.
	 */
	private static int getNextEventStart(String s, int start) {
		if (start >= s.length())
			return -1;
		int ind = s.indexOf(CR + "\n", start);
		if (ind == -1)
			return -1;
		return (s.length() > (ind + 2)) ? (s.startsWith(CR + "\n", ind + 2) ? ind + 2 : ind) : -1;
	}

	public void handleUrc(String event) {
		System.out.println(ATM+"URC: "+event);
		if(m_urcHandlers==null) return;
		if (event == null) {
			m_log.error(ATM+"null URC");
			return;
		}
		// Shares the ATM monitor with run, and notifyAll wakes it. Text lacking a leading CR LF
		// gets one, so "+CMTI: 1" is queued whole. "\r\nA\r\nB" is queued as "\r\nA" and "\r\nB",
		// because the search starts at ev + 1, past the event's own CR LF.
		synchronized (ATM) {
			int ev = 0;
			if (!event.startsWith(CR + "\n"))
				event = CR + "\n" + event;
			while (ev != -1) {
				int ns = getNextEventStart(event, ev + 1);
				if (ns != -1) {
					m_urcQueue.add(event.substring(ev, ns));
				} else {
					m_urcQueue.add(event.substring(ev));
				}
				ev = ns;
			}
			ATM.notifyAll();
		}
	}

	public String sendAt(String s) {
		checkInit();
		// The cancel runs before waiting for the adapter's monitor, which the pending send still
		// holds. With 60000 ms, a send started at t=1000 and still pending at t=62000 is
		// cancelled.
		if(m_sentToAt>0 && m_sentToAt+m_cancelTimeout<System.currentTimeMillis()){			
			try {
				m_atCommand.cancelCommand();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("atCommand cancel failed");
			}
		}

		String ret;
		synchronized (m_atCommand) {
			ret = doSend(s);
		}
		if (m_log.isTraceEnabled()) {
			m_log.trace(ATM+s+"\n"+ret);
		}
		return ret;
	}

	/**
	 * Arms the watchdog timer around the blocking send and disarms it in finally. On failure
	 * m_sentToAt stays set and the cause is rethrown as IllegalArgumentException.
	 */
	private String doSend(String s) {
		String ret="";
		s=atPrepare(s);
		try {
			startTimeout();
			ret = m_atCommand.send(s);
			m_sentToAt=0;
			m_latestSendTime = System.currentTimeMillis() + 100;
		} catch (Exception e) {
			throw new IllegalArgumentException(ATM+e);
		} finally {
			cancelTimeout();
		}
		return ret;
	}

	/**
	 * Text ending in CTRL-Z passes unchanged. Otherwise a CR is appended unless one ends it, and
	 * "AT" is prefixed unless it starts with "AT" or "at", so "+CSQ" becomes "AT+CSQ\r". The sleep
	 * keeps at least 100 ms after the previous send returned.
	 */
	private String atPrepare(String s) {
		m_buf.delete(0, m_buf.length());
		m_buf.append(s);
		if (!s.endsWith(CTRLZ)) {
			if (!(s.endsWith(CR) || s.endsWith(CR + "\n"))) {
				m_buf.append(CR_CHAR);
			}
			if (!(s.startsWith(AT) || s.startsWith(AT.toLowerCase()))) {
				m_buf.insert(0, AT);
			}
		}
		s = m_buf.toString();
		m_buf.insert(0, "S:");
		m_buf.insert(0, ATM);
		m_log.trace(m_buf);
		m_sentToAt = System.currentTimeMillis();
		if (m_sentToAt < m_latestSendTime) {
			try {
				Thread.sleep(m_latestSendTime - m_sentToAt);
			} catch (InterruptedException ie) {
			}
		}
		m_latestCommand = s;
		return s;
		
	}

	/**
	 * Holds the monitor for the whole list so no other command interleaves. A null entry or failed
	 * send puts "EXCEPTION:" plus the cause in its slot, and later entries still run.
	 */
	public String[] sendAt(String s[]) {
		checkInit();
		if (m_sentToAt > 0 && m_sentToAt + m_cancelTimeout < System.currentTimeMillis()) {
			m_atCommand.cancelCommand();
		}
		String ret[] = new String[s.length];
		synchronized (m_atCommand) {
			for (int i = 0; i < s.length; i++) {
				try {
					String value = s[i];
					if(value==null) {
						ret[i] = "EXCEPTION:null";
					} else {
						ret[i] = doSend(value);
					}
				} catch (Exception e) {
					ret[i] = "EXCEPTION:" + e;
				}
			}
		}
		if (m_log.isTraceEnabled()) {
			StringBuffer buf = new StringBuffer(ATM);
			buf.append('\n');
			for (int i = 0; i < s.length; i++) {
				buf.append(ret[i]);
				buf.append('\n');
			}
			m_log.trace(buf);
		}
		return ret;
	}

	/**
	 * No watchdog timer is armed, and m_sentToAt is cleared as soon as the send call returns,
	 * before any response reaches l.
	 */
	public void sendAt(String s,IAtResponseListener l) {
		checkInit();
		synchronized (m_atCommand) {
			s=atPrepare(s);
			try {
				m_atCommand.send(s,l);
			} catch (Exception e) {
				throw new IllegalStateException("AT "+e);
			}
			m_sentToAt=0;
			m_latestSendTime = System.currentTimeMillis() + 100;
		}
	}

	public void cancel() {
		checkInit();
		m_atCommand.cancelCommand();
	}

	public String javaToUcs2Hex(String s) {
		return m_atCommand.javaToUcs2Hex(s);
	}

	public String ucs2HexToJava(String s) {
		return m_atCommand.ucs2HexToJava(s);
	}
	public String getLatestCommand() {
		return m_latestCommand;
	}
	
	/**
	 * @return The time after which a pending command is cancelled on the next send.
	 */
	public long getExpirationTime() {
		// While nothing is pending m_sentToAt is zero, so this returns just m_cancelTimeout.
		return m_sentToAt+m_cancelTimeout;
	}

	protected synchronized void checkInit() {
		if (!m_initialized)
			throw new IllegalStateException(ATM);
	}

	public IAtCommand getAtCommand() {
		return m_atCommand;
	}

	/**
	 * Rechecks the queue under ATM before waiting, so an event queued after the first check does
	 * not leave it waiting. The map's lock is held while every handler runs. An interrupt during
	 * the wait ends the thread, and a handler's exception is logged.
	 */
	public void run() {
		while (m_urcHandlers != null) {
			if (m_urcQueue.size() == 0) {
				try {
					synchronized (ATM) {
						if (m_urcQueue.size() == 0)
							ATM.wait();
					}
				} catch (InterruptedException ie) {
					return;
				}
			}
			String urc = null;
			synchronized (ATM) {
				try {
					urc = (String) m_urcQueue.remove(0);
				} catch (Exception e) {
				}
			}
			if (urc == null)
				continue;
			try {
				synchronized (m_urcHandlers) {
					for (int i = 0; i < m_urcHandlers.size(); i++) {
						IUrcHandler listener = (IUrcHandler) m_urcHandlers
								.valueAt(i);
						listener.handleUrc(urc);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				m_log.error("URC err." + urc, e);
			}
		}
	}
	
	public Object getListener(){
		return m_list;
	}
	
	public void setListener(Object l){
		m_list=l;
	}

	public void setWatchDog(IWatchdog wd) {
		m_watchdog=wd;
	}
	
	private void startTimeout() {
		m_timeoutTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			public void run() {
				handleTimeout();
			}
		};
		m_timeoutTimer.schedule(timerTask, AT_RESET_TIMEOUT_MS);
	}

	private void cancelTimeout() {
		if (m_timeoutTimer != null) {
			m_timeoutTimer.cancel();
			m_timeoutTimer = null;
		}
	}

	/**
	 * With a watchdog set, it logs the last prepared command, plain and in hex, before calling
	 * resetCop.
	 */
	final void handleTimeout() {
		// Try to reset cop
		if (m_watchdog != null) {
			m_log.fatal(ATM + "AT command timed out, resetting COP! Latest AT command: " + m_buf.toString() + " In hex: " + 
					HexUtils.convert(m_buf.toString().getBytes()));
			m_watchdog.resetCop();
		}
		cancelTimeout();
	}
}
