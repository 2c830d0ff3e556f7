package fi.elvelix.a1.system.cop;

import fi.elvelix.a1.system.StaticStrings;
import fi.elvelix.a1.system.cop.commands.CopGeneralStatus;
import fi.elvelix.a1.system.cop.commands.CopIButtonRead;
import fi.elvelix.a1.system.cop.commands.CopInfoRead;
import fi.elvelix.a1.system.cop.commands.CopIoRead;
import fi.elvelix.a1.system.cop.commands.CopIoWrite;
import fi.elvelix.a1.system.cop.commands.CopPosStatusRead;
import fi.elvelix.a1.system.cop.commands.CopSysErrorRead;
import fi.elvelix.a1.system.cop.commands.ICopGeneralStatus;
import fi.elvelix.a1.system.cop.commands.ICopIButtonRead;
import fi.elvelix.a1.system.cop.commands.ICopPosStatus;
import fi.elvelix.a1.system.event.AbstractEventDispatcher;
import fi.elvelix.a1.system.event.IEvent;
import fi.elvelix.a1.system.event.SimpleEvent;
import fi.elvelix.a1.system.gps.IPosition;
import fi.elvelix.a1.system.gps.IPositionListener;
import fi.elvelix.a1.system.io.IGpio;
import fi.elvelix.a1.system.spi.CrcException;
import fi.elvelix.a1.system.spi.ISpiConnection;
import fi.elvelix.a1.system.utils.IExecuteInt;
import fi.elvelix.a1.system.utils.ISwWatchdog;
import fi.elvelix.a1.system.utils.Platform;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoRead;
import fi.elvelix.aseries.system.internal.IGeneralStatusProcess;
import fi.elvelix.aseries.system.internal.IIoChecker;
import fi.elvelix.aseries.system.io.IModemPins;
import fi.bluepoint.utils.HexUtils;

import java.io.IOException;

import org.apache.commons.logging.Log;

/**
 * I/O Card
 */
public class CopV1Driver extends AbstractEventDispatcher implements Runnable, ICopDriver, IExecuteInt {
	protected final static String COPEV = new String("[COP] ev."); 
	protected final static String COP = "[COP] ";
	protected static Log m_log;
	protected static ISpiConnection m_connection;
	protected static IModemPins m_ModemIoPin;
	protected static boolean m_eventIntActive;
	protected static volatile boolean m_doLoop = true;
	protected static Thread m_thread;
	protected static final int EVENT_PIN_STATE_ACTIVE = 0;
	protected static final int EVENT_PIN_STATE_INACTIVE = 1;
	protected static ICopFilter m_copFilter;
	
	private static StringBuffer sb = new StringBuffer(COPEV);
	private static final int start=sb.length();

	protected int m_eventBasedPwrStatus;
	protected final static int PWR_MASK = 0x40C0;
	
	
	protected final static int PWD_EVENT_MASK = 255787008;
	
	protected static Object COP_LOCK = new Object();
	protected static boolean m_initialized;
	protected static CopStatus m_copStatus;
	protected static int m_copActivityTimeout = 5000;

	protected IButtonEventHandlerImpl m_iButtonStatus;
	protected static ISwWatchdog m_wd;
	protected static int m_wid;
	protected boolean closing;
	
	protected IGeneralStatusProcess m_genStatusHelper;
	
	
	protected byte [] m_lastCommand;
	protected byte [] m_nextToLast;
	protected IPositionListener m_pos;
	protected IGpio m_pin;
	protected int m_sysErrorCounter;
	protected int MAX_DATA = 1024;
	
	protected long m_quietPeriod;
	
	protected IIoChecker m_ioChecker;
	
    protected static final IEvent EV_USART1 = new SimpleEvent(15);
    protected static final IEvent EV_USART0 = new SimpleEvent(14);
    protected static final IEvent EV_USART2 = new SimpleEvent(33);
    protected static final IEvent EV_USART3 = new SimpleEvent(41);
    protected static final IEvent EV_USART4 = new SimpleEvent(42);
    protected static final IEvent EV_TACHO = new SimpleEvent(23);
    protected static final IEvent EV_DLKP = new SimpleEvent(28);
    
    public CopV1Driver() {
    	try {
    		m_iButtonStatus = new IButtonEventHandlerImpl(this);
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	setDelay(true);
    	m_copStatus = new CopStatus();
    	m_initialized = false;
    }
    
	public void initialize() throws IOException {
		if(m_connection==null)
			throw new IllegalArgumentException("CopDriver needs Connection interface!");
		try {
			initializeInterface(m_connection);
		}
		catch(Exception e) {
			m_log.error("COP init error:" + e);
		}
		if(m_pin==null) {
			m_pin = m_ModemIoPin.getNewTc65Gpio(Platform.PIN_EVENT_INT, 0, 0);
			m_pin.setListener(this, Platform.PIN_EVENT_INT);
			m_pin.activatePolling();			
		}
	}
	
	public void initializeInterface(ISpiConnection sc) throws IOException {
		int offset = 0;
		sc.setLog(m_log);
		// A new connection takes over the previous connection's offset; offset discovery over the
		// wire runs only when the same connection is initialized again.
		if(m_connection!=sc) {
			if(m_connection!=null) {
				m_connection.close();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				offset = m_connection.getOffset();
			}
		}
		else {
			offset = getAndEvaluateOffset();
		}
		m_connection = sc;
		m_connection.setOffsetValue(offset);
		MAX_DATA = m_connection.getMaxDataSize();
	}
	
	int getAndEvaluateOffset() throws IOException {
		int offset = 0;
		int count = 0;
		int lastOffset = -1;
		// The offset is read repeatedly until two reads in a row agree on a value of 0 or more,
		// with at most 11 reads. A negative final result is logged and replaced by 0.
		do {
			offset = retrieveOffsetValue();
			if(offset != lastOffset || offset < 0) 
				lastOffset = offset;
			else
				break;
		}
		while(count++ < 10);

		if (offset < 0) {
			m_log.error(COP + "could not determine OFFSET");
			offset = 0;
		}
		return offset;
	}
	
	
	/**
	 * starts the driver
	 */
	public void start() {
		m_initialized = true;
		if(m_thread==null) {
			m_thread = new Thread(this);
			m_thread.start();
		}
	}
	
	/**
	 * stops the driver
	 */
	public void stop() {
		m_doLoop = false;
		if(m_thread!=null) {
			m_thread.interrupt();
			m_thread = null;
		}		
	}
	
	/**
	 * sets the driver's delay feature
	 */
	public void setDelay(boolean delay) {
		// Changing the delay also wakes the driver thread, so it rechecks state at once instead of
		// waiting out the timeout.
		try {
			super.setDelay(delay);
			synchronized(COP_LOCK) {
				COP_LOCK.notifyAll();
			}
		}
		catch(Exception e) {
		}
	}
	
	/**
	 * Send one command over SPI (read or write).
	 * @param cmd command to send
	 * @throws IOException
	 */
	public void sendCommand(ICopCommand cmd) throws IOException {
		if(closing)
			return;
		byte [] buffer = cmd.getBuffer();
		if(buffer==null)
			throw new IllegalArgumentException("INVALID CopV1Command");
		if(buffer.length>MAX_DATA)
			throw new IllegalArgumentException("SPI max");
		// Serialize access to the SPI connection
		synchronized(COPEV) {
			// Priority is raised to NORM+2 while the SPI bus is held, above the polling thread's
			// NORM+1, and is restored in the finally block.
			int priority = Thread.currentThread().getPriority();
			Thread.currentThread().setPriority(Thread.NORM_PRIORITY + 2);
			try {
				byte [] reply = null;
				int count = 0;
				m_nextToLast = m_lastCommand;
				m_lastCommand = buffer;
				reply = m_connection.sendCmd(buffer);
				// A reply whose first byte is 0xFF is treated as a failed transfer: the same
				// buffer is resent every 100 ms, and after 20 retries (about 2 s) the connection
				// is closed and an IOException is thrown.
				while((reply[0]&0xFF)==0xFF) {
					m_log.error("SPI err. 0xff");
					Thread.sleep(100);
					if(++count>20) {
						m_connection.close();
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						throw new java.io.IOException("SPI 0xff");
					}
					reply = m_connection.sendCmd(buffer);
				}
				cmd.parseResponse(reply);
			}
			catch(CrcException ce) {
				// A CRC cause of -1 marks an unsupported command: the command is still given an
				// all-zero reply the length of its request, so callers see defined fields, and
				// then the exception is rethrown.
				if(ce.getCrcExceptionCause()==-1) {
					// Read command fills buffer with zero bytes with 
					// length of req
					cmd.parseResponse(new byte[cmd.getBuffer().length]);
					m_log.error(COP + "Unsupported command:" + HexUtils.convert(cmd.getBuffer()));
					throw ce;
				}
				else {
					// For any other CRC failure the connection is closed and the command is sent
					// once more after 1 s; a failure on that resend is not caught here and
					// propagates.
					m_connection.close();
					try {
						Thread.sleep(1000);
						cmd.parseResponse(m_connection.sendCmd(cmd.getBuffer()));
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
			catch (IOException ioe) {
				m_log.debug("SPI err:" + ioe);
				// One resend is tried after an I/O error, unless the request itself starts with
				// 0xFF. If that also fails and a watchdog is set, a reset is requested and the
				// method returns normally without a parsed reply.
				try {
					m_connection.close();
					byte [] buffer2 = cmd.getBuffer();
					if((buffer2[0]&0xFF)==0xFF) {
						throw new IOException("SPI 0xff 2");
					}					
					buffer2 = m_connection.sendCmd(buffer2);
					cmd.parseResponse(buffer2);
				}
				catch(Exception e) {
					if(m_wd==null) {
						throw new IOException(ioe.getMessage());
					}
					else {
						m_log.error("COP SW Reset req 1");
						m_wd.requestReset(m_wid);
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
				throw new IOException(e.getMessage());
			}
			catch(Throwable t) {
				if(m_wd!=null) {
					m_log.error("COP SW Reset req 2");					
					m_wd.requestReset(m_wid);
				}
				throw new IOException("error:" + t);
			}
			finally {
				Thread.currentThread().setPriority(priority);
			}			
		}
	}
	
	/**
	 * Sends two part read command over SPI
	 * @param cmd begin read command
	 * @return command filled with respond
	 * @throws IOException
	 */
	public ICopV1Command sendTwoPhaseReadCommand(ICopV1TwoPhaseReadCommand cmd) throws IOException {
		// Holding COPEV across both sends keeps another command from running between the request
		// and its read phase; the monitor is reentrant, so the nested sendCommand calls do not
		// block.
		synchronized(COPEV) {
			sendCommand(cmd);
			ICopV1Command rc = cmd.getReadCommand();
			sendCommand(rc);
			return rc;
		}
	}
	
	/**
	 * Causes this dispatcher to be eligible for garbage collection soon
	 */
	public void release() {
		closing = true;
		stop();
		removeAllEventListeners();
		if(m_connection!=null) {
			synchronized(COPEV) {
				m_connection.close();
				m_connection = null;
			}
		}
		// Suppress pin polling for GPIO event int pin
		if(m_initialized) {
			try {
				IGpio gpio = m_ModemIoPin.getTc65Gpio(Platform.PIN_EVENT_INT);
				gpio.suppressPolling();
			}
			catch(Exception e) {
				m_log.warn(COPEV + "poll suppress err.", e);
			}
		}
		m_initialized = false;
		
		// Nulls
		m_ModemIoPin =null;
		m_copStatus=null;
		m_log = null;
		m_thread = null;
		m_copFilter = null;
	}

	/**
	 * Notifies driver if CARD EVENT INT pin is activate (low state).
	 */
	public void eventIntActive() {
		synchronized(COP_LOCK) {
			m_eventIntActive = true;
			COP_LOCK.notifyAll();
		}
	}
	
	/**
	 * The main loop for driver
	 */
	public void run() {
		m_doLoop = true;
		// Active time is approximitely last general status call
		long eventTimeout = System.currentTimeMillis()+m_copActivityTimeout;
		CopGeneralStatus status = new CopGeneralStatus();
		Thread.currentThread().setPriority(Thread.NORM_PRIORITY+1);
		while(m_doLoop) {
			try {
				if(m_wd!=null) {
					m_wd.update(m_wid);
				}
				// Wait for event
				if(!(m_eventIntActive) && m_pin.getPinState()==EVENT_PIN_STATE_INACTIVE) {
					// Wait for event or timeout
					synchronized(COP_LOCK) {
						long tdiff = eventTimeout-System.currentTimeMillis();
						if(tdiff>0L)
							COP_LOCK.wait(tdiff);
					}
					// stop() clears m_doLoop, so a wakeup after stop ends the loop before another
					// SPI command is sent.
					if(!m_doLoop)
						break;
				}
				// General status call pulls all events, call it				
				readGeneralStatus(status);
				// Update position to POS driver after timeout
				if(m_pos!=null) {
					// The position is pushed to the listener only on loop passes where the
					// activity timeout has expired, about once per timeout period rather than once
					// per event.
					if(System.currentTimeMillis()>=eventTimeout) {
						m_pos.updatePosition(status.getPosition());
					}
				}
			}
			catch(InterruptedException ie) {
				
			}
			catch(Throwable e) {
				e.printStackTrace();
				m_log.error(COP + e);
				// Start over with a fresh status object
				status = new CopGeneralStatus();
			}
			// The deadline is moved forward only after it has passed, so event-driven passes
			// between deadlines do not delay the periodic poll.
			if(System.currentTimeMillis()>=eventTimeout) {
				eventTimeout = System.currentTimeMillis()+m_copActivityTimeout;
			}
		}// while
	}

	/**
	 * Performs an General Status Call, events might be read
	 */
	public ICopGeneralStatus readGeneralStatus()  throws IOException {
		CopGeneralStatus cc = new CopGeneralStatus();
		readGeneralStatus(cc);
		return cc;
	}

	protected synchronized void doIButtonRead(boolean loginEventOnly) throws IOException {
		CopIButtonRead cdir = new CopIButtonRead();
		sendCommand(cdir);
		if(loginEventOnly && !cdir.getLoginStatus())
			return;
		if(cdir.getFamilyCode()==0)
			m_log.debug("iButton read failure, no family code:" + HexUtils.convert(cdir.getIdentification()));
		if(m_iButtonStatus.handleIButtonEvent(cdir, loginEventOnly)) {
			m_log.debug("iButton operation");
			m_iButtonStatus.handleCopOperation(this);
		}
	}

	
	/**
	 * Performs a General Status Call, update the state of the driver, and checks events
	 */
	public synchronized void readGeneralStatus(CopGeneralStatus cc) throws IOException {
		// The flag is cleared before the read, so an interrupt that arrives during the read sets
		// it again and causes another pass.
		m_eventIntActive = false;
		if(CopV1Command.PROTOCOL_VERSION<0) {
			return;
		}
		sendCommand(cc);
		
		if(m_copFilter!=null) {
			m_copFilter.filter(cc);
		}
		// Read whole status in long value
		final long status = cc.getStatus();
		
		// No events, ignition valid and power status unchanged: just update 
		// status and position
		if(!cc.hasActiveEvents() && m_copStatus.isIgnValid && 
				m_eventBasedPwrStatus == (status&PWR_MASK)) {
			// Just update whole status to global m_status
			m_copStatus.status = status;
			updateGeneralStatus(cc);
			return;
		}

		if(m_log.isDebugEnabled()) {
			append((long) cc.getEvents());
		}
		
		// Each clearEvent call tests and clears one bit of the event word, so every event is
		// handled once. The remaining bits are passed to processPwd at the end.
		if(cc.clearEvent(ICopGeneralStatus.EVENT_IBUTTON_ACTIVE)) {
			try {
				doIButtonRead(false);
			}
			catch(Exception e) {
				e.printStackTrace();
			}		
		}
		
		if(cc.isEventActive(ICopGeneralStatus.EVENT_IGN_ACTIVE) || !m_copStatus.isIgnValid) {
			if(!m_copStatus.isIgnValid) {
				// Ignition is checked twice, with 10 ms between, only when ignition is not yet
				// valid, input 7 is low, the wake reason is 0x800 and the reset reason is 0.
				if (cc.isDinHigh(7) == false && cc.getWakeUpReason() == 0x800
						&& cc.getResetReason() == 0) {
					m_ioChecker.checkIgn(null, true, 2);
					try {
						Thread.currentThread().sleep(10);
					}
					catch (InterruptedException e) {
						
					}
				}
			}
			m_ioChecker.checkIgn(null, cc.isDinHigh(7),1);
			cc.clearEvent(ICopGeneralStatus.EVENT_IGN_ACTIVE);
		}
		// The power event is also raised when the masked power bits differ from the last reported
		// value, even if the event bit is not set.
		if(cc.clearEvent(ICopGeneralStatus.EVENT_PWR_ACTIVE) || m_eventBasedPwrStatus!=(status&PWR_MASK)) {
			m_eventBasedPwrStatus = (int) (status&PWR_MASK);
			if((m_eventBasedPwrStatus & 0x4000) != 0){
				m_ModemIoPin.setIntBattCharging(cc.isStatusSet(64));
			}
			SimpleEvent e = new SimpleEvent(16);
			e.setDataObject(new Integer(m_eventBasedPwrStatus));
			dispatchEvent(e);
		}
		if(cc.isEventActive(ICopGeneralStatus.EVENT_SYS_ACTIVE)) {
			SimpleEvent e = new SimpleEvent(6);
			if((status&0x1000L)==0) {
				e.setDataObject(StaticStrings.ZERO);
			}
			else {
				m_log.error(COPEV + "SYS ERR:"+HexUtils.convert(m_nextToLast));
				try {
					// Details of system errors are read only for the first 10 occurrences over the
					// driver's lifetime, which limits SPI traffic and log volume.
					if(m_sysErrorCounter++<10) {
						int scount;
						CopSysErrorRead cser = new CopSysErrorRead();
						sendCommand(cser);
						scount = cser.getErrorCount();
						StringBuffer serr = new StringBuffer("COP SYS error count: ");
						serr.append(scount);
						try {
							for(int ix=0;ix<scount;ix++) {
								serr.append('\n');
								serr.append("error:");
								serr.append(HexUtils.convert(cser.getErrorAtIndex(ix)));
							}
						}
						catch(Exception ee) {
							ee.printStackTrace();
						}
						m_log.error(serr);
					}
				}
				catch(Exception e2) {
					e2.printStackTrace(); 
					// Nothing to do
				}
				e.setDataObject(StaticStrings.ONE);
			}
			dispatchEvent(e);
			cc.clearEvent(ICopGeneralStatus.EVENT_SYS_ACTIVE);
		}
		if(cc.clearEvent(ICopGeneralStatus.EVENT_POS_ACTIVE)) {
			processPos(cc);
		}
		if(cc.clearEvent(ICopGeneralStatus.EVENT_IO_ACTIVE)) {
			m_ioChecker.readIo();			
		}
		
		if(cc.clearEvent(ICopGeneralStatus.EVENT_ACC)) {
			SimpleEvent e = new SimpleEvent(61);
			e.setDataObject(cc.getPosition());
			dispatchEvent(e);
		}
		sendEv(EV_USART0, cc.clearEvent(ICopGeneralStatus.EVENT_USART0_ACTIVE));
		sendEv(EV_USART2, cc.clearEvent(ICopGeneralStatus.EVENT_USART2_ACTIVE));
		sendEv(EV_USART1, cc.clearEvent(ICopGeneralStatus.EVENT_USART1_ACTIVE));
		sendEv(EV_USART3, cc.clearEvent(ICopGeneralStatus.EVENT_USART3_ACTIVE));
		sendEv(EV_USART4, cc.clearEvent(ICopGeneralStatus.EVENT_USART4_ACTIVE));
		
		sendEv(EV_TACHO, cc.clearEvent(ICopGeneralStatus.EVENT_TACHO_ACTIVE));
		// With a CAN helper present, the helper handles both bits of 16640 (256 and 16384) and
		// they are cleared here. Otherwise event 24 is sent only when bit 256 is set and status
		// bit 0x8000 is set.
		if(m_genStatusHelper!=null) {
			m_genStatusHelper.processCanEvent(cc, this);
			cc.clearEvent(16640L);
		}
		else {
			sendEv(new SimpleEvent(24), 
					(cc.clearEvent(ICopGeneralStatus.EVENT_CAN_ACTIVE) & (status & 0x8000L) != 0));
		}
		
		if(cc.clearEvent(ICopGeneralStatus.EVENT_CHARGING)) {
			SimpleEvent e = new SimpleEvent(25);
			e.setDataObject((status & 0x10000L) == 0?StaticStrings.ZERO:StaticStrings.ONE);
			dispatchEvent(e);
		}
		if(cc.clearEvent(ICopGeneralStatus.EVENT_MOTION)) {
			SimpleEvent e = new SimpleEvent(26);
			e.setDataObject((status & 0x20000L) == 0?StaticStrings.ZERO:StaticStrings.ONE);
			dispatchEvent(e);
		}
		sendEv(EV_DLKP, cc.clearEvent(ICopGeneralStatus.EVENT_DLKP));
		
		// The event word is captured before the PWD bits are cleared, so processPwd sees them.
		int events = cc.getEvents();
		if(cc.clearEvent(PWD_EVENT_MASK))
			m_ioChecker.processPwd(events);
		// Update to global m_status
		m_copStatus.status = status;
		// Update copStatus and event values
		updateGeneralStatus(cc);
	}
	
	/**
	 * Process POS_STATUS -event, read position
	 * @param cc1
	 * @throws IOException 
	 */
	protected void processPos(ICopPosStatus cc1) throws IOException {
		IPosition p = null;
		CopPosStatusRead cpsr = null;
		// When the general status carries no position, a separate position read is sent, and its
		// result replaces cc1 for the fix and event data.
		if(cc1==null || ((p=cc1.getPosition())==null)) {
			cpsr = new CopPosStatusRead(0);
			sendCommand(cpsr);
			p = cpsr.getPosition();
			cc1 = cpsr;
		}
		// Check new position
		if(p.isInfoBitActive(2) ||
			CopPosStatusRead.eventDetected() || p.getInfo()==0) {
			// Fix values 0 and 1 both count as GPS off; any other value counts as on.
			Integer gpsON = (cc1.getCurrentFix()==0x01|| 
					cc1.getCurrentFix()==0x00)?StaticStrings.INT_OFF:StaticStrings.INT_ON; 
			dispatchEvent(new SimpleEvent(5, 
					109757585, gpsON, cc1));
		}
		if(p.isInfoBitActive(4)) {
			SimpleEvent ev = new SimpleEvent(29);
			ev.setDataObject(cc1);
			dispatchEvent(ev);
		}
	}

	public ICopIoRead readIO() throws IOException {
		return m_ioChecker.readIo();
	}

	public boolean getIgnStatus() {
		return m_ioChecker.getIgnStatus();
	}
	
	public void setLog(Log log) {
		CopV1Driver.m_log = log;
	}
	
	public void setIoChecker(IIoChecker checker) {
		m_ioChecker = checker;
	}

	public void setModemPinManager(IModemPins pinm) {
		m_ModemIoPin = pinm;
	}
	
	public void setSpiConnection(ISpiConnection connection) {
		CopV1Driver.m_connection = connection;
	}
	
	public ISpiConnection getSpiConnection() {
		return CopV1Driver.m_connection;
	}
	
	/**
	 * IO status group 1.
	 * @return byte [] byte array.
	 */
	public byte [] getIoStatus() {
		return m_copStatus.getIoStatus();
	}
	
	
	/**
	 * Updates the position part of general status in given COP status object.
	 * Position will be taken from given general status object. 
	 * An event is emitted if info bit 8 of the position is set.
	 * @param cc General status
	 */
	public void updateGeneralStatus(ICopGeneralStatus cc) {
		m_copStatus.updatePositionCmd(cc);
		if(cc.getPosition().isInfoBitActive(8))
			dispatchEvent(new SimpleEvent(32));
	}
	
	/**
	 * Sets IPositionListener interface to receive position updates from event int
	 * @param pos
	 */
	public void setIPositionListener(IPositionListener pos) {
		m_pos = pos;
		try {
			m_pos.updatePosition(m_copStatus.getPositionCmd());
		}
		catch (Exception e) { }
	}

	/**
	 * Updates all or part of IO pin data in m_ioChecker.
	 * @param cc
	 */
	public void updateIoStatus(CopIoRead cc) {
		if(m_copStatus.isIgnValid)
			m_ioChecker.checkIgn(cc, cc.getIgnStatus(),1);
		m_ioChecker.handleIoRead(cc);
	}
	
	public void updateIoStatus(CopIoWrite cc) {
		m_ioChecker.updateIoStatus(cc);
	}

	public byte [] getStatus() {
		long status = m_copStatus.status;
		// Only the low 16 status bits are returned, high byte first; e.g. 0x40C0 gives {0x40,
		// 0xC0}.
		byte bhigh = (byte) ((status>>8) & 0xFF);
		byte blow = (byte) (status & 0xFF);
		return new byte [] {bhigh, blow};
	}
	
	/**
	 * Returns status as long value.
	 * @return The whole status of the COP
	 */
	public long getStatusAsLong() {
		return m_copStatus.status;
	}

	
	/**
	 * get timeout in milliseconds between event or otherwise (position) reads
	 * @return timeout in milliseconds
	 */
	int getEventTimeout() {
		return m_copActivityTimeout;
	}

	/**
	 * Set timeout value for event reads, default value is 5 seconds. This value
	 * may be changed runtime or any time. Value indicates how much time is allowed
	 * to pass after last event read before new ones are read
	 * @param to
	 */
	public void setEventTimeout(int to) {
		CopV1Driver.m_copActivityTimeout = to;
	}
	
	public ICopIButtonRead get1WireStatus() {
		return m_iButtonStatus.getIButtonStatus();
	}

	public ICopIButtonRead getIButtonStatus() {
		return m_iButtonStatus.getIButtonStatus();
	}
	
	public void update1WireStatus(ICopIButtonRead elessar) {
		m_iButtonStatus.setIButtonStatus(elessar);
	}
	
	public void updateIButtonStatus(ICopIButtonRead elessar) {
		m_iButtonStatus.setIButtonStatus(elessar);
	}
	
	public void setSwWatchdog(ISwWatchdog wd, int wid) {
		m_wd = wd;
		m_wid = wid;
	}
	
	public void setCopFilter(ICopFilter copFilter) {
		m_copFilter = copFilter;
	}
	
	/**
	 * @return true if this driver is succesfully initialized
	 */
	public boolean isInitialized() {
		return m_initialized;
	}
	
	/**
	 * Sends event if v is true
	 * @param event
	 * @param v
	 */
	protected void sendEv(IEvent event, boolean v) {
		if(v) {
			dispatchEvent(event);
		}
	}
	
	/**
	 * This method reuses one static buffer and keeps only the "[COP] ev." prefix, so it is not
	 * safe to call from more than one thread at once.
	 */
	protected final static void append(long cc) {
		if(cc==0)
			return;

		sb.delete(start, sb.length());

		long mask = 1;
		for(int ix=0;ix<64;ix++) {
			if((cc&mask)!=0) {
				sb.append(logSwitch(ix));
				sb.append(",");
			}
			mask<<=1;
		}
		m_log.debug(sb);
	}
	
	private static String logSwitch(int logid) {
		String id;
		switch(logid) {
		case 8: id = "CAN"; break;
		case 11: id = "Motion"; break;
		case 5: id = "SYS"; break;
		case 10: id = "Chg"; break;
		case 2: id = "Ib"; break;
		case 6: id = "IGN"; break;
		case 0: id = "IO"; break;
		case 1: id = "POS"; break;
		case 3: id = "USART0"; break;
		case 4: id = "USART1"; break;
		case 13: id = "USART2"; break;
		case 31: id = "USART3"; break;
		case 9: id = "TACHO"; break;
		case 14: id = "RDL"; break;
		case 22: id = "ACC"; break;
		case 38: id = "Bluetooth"; break;
		case 12: id = "DLKP"; break;
		case 39: id = "V-USART"; break;
		case 7:id = "PWR";break;
		default: 
			// Bits 16 to 21 are named PWD:1 to PWD:6, and bits 24 to 27 are named PWD:7 to PWD:10.
			if(logid>15&&logid<22) {
				id = "PWD:"+(logid-15);
			}
			else if(logid>23&&logid<28) {
				id = "PWD:"+(logid-17);
			}
			else {
				id = "Other COPEV:"+logid;
			}
			break;
		}	
		return id;
	}
	
	
	public CopStatus getStatusObject() {
		return this.m_copStatus;
	}
	
	public ICopIButtonRead readIButton() throws IOException {
		CopIButtonRead cdir=null;
		try {
			cdir = new CopIButtonRead();
			this.sendCommand(cdir);
			this.updateIButtonStatus(cdir);
		}
		catch(Exception e){}
		return cdir;
	}
	
	public void setCanGeneralStatusProcess(IGeneralStatusProcess genstatus) {
		m_genStatusHelper = genstatus;
	}

	/**
	 * Retrieves offset value by using Info command.
	 * @return 0 if the reply is too short, -1 if offset could not be determined
	 * or an offset value of range 0x0-0xF
	 * @throws IOException
	 */
	public int retrieveOffsetValue() throws IOException {
		int offset = 0;
		int index = 0;
		int length = 0;
		int control = 1;
		
		CopV1Command cmd = new CopInfoRead(18, 0, 0);
		cmd.setType(0xf8);

		sendCommand(cmd);
		
		byte[] buffer = cmd.getBuffer();
		// A first reply byte below 6 is treated as a reply too short to hold an offset.
		if(buffer[index] < 6)
			return 0;
		
		// This scans for the first zero byte; index ends one past it, so buffer[index] is the byte
		// after the terminator and holds the offset candidate.
		while(index < (buffer.length - 1))
			if ((buffer[index++]&0xFF) == 0) {
 				length = index - 2;
				break;
			}

		if (length > 0) {
			// Only the comparison at the last i decides control, so control reflects whether
			// buffer[length-1] equals buffer[0].
			for (int i = 0; i < length; i++) {
				if (buffer[0] == buffer[i])
					control = 1;
				else
					control = 0;
			}
		}

		offset = (int) buffer[index] & 0x0F;

		if (control == 1 && buffer[index - 1] == 0x00) {
			// The offset byte is accepted only when its two nibbles sum to 15, e.g. 0x3C gives 3 +
			// 12 = 15 and offset 0xC; 0x33 is rejected and -1 is returned.
			if ((((int) buffer[index] & 0xF) + (((int) buffer[index] >> 4) & 0xF)) == 15) {
				m_log.debug(COP + "Offset: " + offset);
				return offset;
			}
		}
		
		return -1;
	}

	public void execute(int pin) {
		// Event INT is active low
        if(pin==Platform.PIN_EVENT_INT) {
            try {
                // The callback can come for either edge; only a low (active) pin wakes the loop.
                if(m_pin.getPinState()==EVENT_PIN_STATE_ACTIVE) {
                    eventIntActive();
                }
            }
            catch(Exception e) {
               e.printStackTrace();
            }
        }
	}//execute
	
	/**
	 * Controls if ignition input based startups are enabled.
	 * @param doNotStart
	 */
	public void setIgnitionNotInput(boolean doNotStart) {
		m_ioChecker.setIgnitionNotInput(doNotStart);
	}
	
	/**
	 * Checks whether the main power is present
	 * @return <code>true</code> if the main power is present
	 */
	public boolean isMainPowerAvailable() {
		return (m_copStatus.status & 0x40L) != 0; 
	}
	
	/**
	 * Checks whether the supply comes from the internal backup battery
	 * @return <code>true</code> if the internal battery is present
	 */
	public boolean isIntBattAvailable() {
		return (m_copStatus.status & 0x4000L) != 0; 
	}
	
} // class
