package fi.elvelix.a1.system;

import com.galsatia.misc.NetExtension;

import fi.elvelix.a1.system.at.AtListSender;
import fi.elvelix.a1.system.at.IAtManager;
import fi.elvelix.a1.system.cop.CopV1Command;
import fi.elvelix.a1.system.cop.ICanStatusManager;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.cop.commands.CopInfoRead;
import fi.elvelix.a1.system.cop.commands.CopInfoReadInit;
import fi.elvelix.a1.system.cop.commands.ICopPosStatus;
import fi.elvelix.a1.system.event.IEvent;
import fi.elvelix.a1.system.event.IEventDispatcher;
import fi.elvelix.a1.system.event.IEventListener;
import fi.elvelix.a1.system.event.SimpleEvent;
import fi.elvelix.a1.system.event.SingletonEventDispatcher;
import fi.elvelix.a1.system.gps.IAccPositionManager;
import fi.elvelix.a1.system.io.IIoManager;
import fi.elvelix.a1.system.logging.ILogManager;
import fi.elvelix.a1.system.utils.CallBackIntTimerTask;
import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.a1.system.utils.IResourceUtil;
import fi.elvelix.a1.system.utils.NetMonitor;
import fi.elvelix.a1.system.utils.Platform;
import fi.elvelix.a1.system.utils.Properties;
import fi.elvelix.a1.system.utils.PropertiesUtil;
import fi.elvelix.a1.system.utils.SysTime;
import fi.elvelix.a1.system.watchdog.IWatchdog;
import fi.elvelix.a11.system.bluetooth.ble.BleManager;
import fi.elvelix.a11.system.bluetooth.ble.IBleManager;
import fi.elvelix.a11.system.can.ICanFactory;
import fi.elvelix.a11.system.cop.commands.CopCapabilitiesRead;
import fi.elvelix.a11.system.wlan.IWlanManager;
import fi.elvelix.a11.system.wlan.WlanManager;
import fi.elvelix.aseries.system.configure.IConfiguration;
import fi.elvelix.aseries.system.configure.MasterConfiguration;
import fi.elvelix.aseries.system.internal.BleModuleSwUpdaterUninstaller;
import fi.elvelix.aseries.system.internal.ISyswFactory;
import fi.elvelix.aseries.system.internal.ISyswInitializer;
import fi.elvelix.aseries.system.internal.SyswHwInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import org.apache.commons.logging.Log;

/**
 * System wrapper.
 */
public final class Sysw implements IEventListener {

	private static final String A_SYSW_TXT = "sysw.prop";
	private ISyswFactory m_factory;

	//singleton stuff
	private static Sysw m_instance = new Sysw();

	/**
	 * The constructor runs from the m_instance initializer above, before the static initializers
	 * that follow it. The static fields it assigns (this one, m_logManager, m_log, m_file,
	 * m_atManager, m_hwInfo) must keep having no initializer, or the initializer would overwrite
	 * the value the constructor stored.
	 */
	private static ICopDriver m_copDriver;
	private static IIoManager m_ioManager;

	//Power down modes
	/** Power down. */
	public static final byte MODE_POWERDOWN = 1;
	/** SW download&update. */
	public static final byte MODE_OTAP = 2;
	/** Application off. Watchdog is off. */
	public static final byte MODE_APP_OFF = 4;
	/** Sleep. Wakeup interval and peripherals configuration can be set. */
	public static final byte MODE_SLEEP = 8;
	/** Deep power down. */
	public static final byte MODE_DEEP_POWERDOWN = 16;
	/** Reset COP. */
	public static final byte MODE_RESET_COP = (byte) 0x99;

	/** Timer for background periodic and periodic delayed tasks. */
	public static final Timer m_sharedTimer = new Timer();
	private static ILogManager m_logManager;
	private static Log m_log;
	private static IFileUtil m_file;
	private static IAtManager m_atManager;
	private static IWatchdog m_watchdog;
	public static Long IMEI = new Long(0);
	public static byte[] keyBytes = new byte[16];
	public static byte[] ivBytes = new byte[16];
	private static boolean m_initialized;
	public String ICCID;
	private PropertiesUtil m_syswSettings;
	private static String APP_PATH = "";
	private static SyswHwInfo m_hwInfo;
	private boolean m_releaseOngoing = false;

	private IWlanManager m_wlanManager;
	private IBleManager m_bleManager;
	private int m_defaultTcpIRT;
	private int m_defaultTcpNR;
	private int m_defaultTcpSNR;
	private boolean m_tcpTimeoutNotDefault = false;


	/**
	 * m_factory is an instance field, so it is always null here and the factory is always loaded
	 * by class name. A setFactory call can only come later, and only affects factory calls made
	 * after it.
	 */
	private Sysw() {
		if (m_factory == null){
			try {
				m_factory = (ISyswFactory) Class.forName("fi.elvelix.aseries.system.internal.SyswFactoryA11").newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		m_copDriver = m_factory.getCopDriver();
		if (m_log == null) {
			m_logManager = m_factory.getLogManager();
			m_log = m_logManager.getLogger();
		}
		m_atManager = m_factory.getAtManager("AT-SYSW");
		m_hwInfo = m_factory.getHwInfoObject();
		m_file = m_factory.getFileUtil();

	}

	/**
	 * The instance is created when the class loads. After a release has run releaseSelf, this
	 * returns null.
	 */
	public static Sysw getInstance() {
		return m_instance;
	}


	/** Return hardware info. */
	public SyswHwInfo getHwInfo() {
		return m_hwInfo;
	}

	/**
	 * Set application specific path to data storage.
	 * Path is given like "a:/appfolder" or "appfolder", where a is driver name
	 * and appfolder the name of the application storage.
	 *
	 * This path is used for storing the SYSW settings file.
	 *
	 * @param path Application specific path, must be set at first statement<br/>
	 * of application.
	 */
	public static void setPathToApplicationStorage(String path) {
		// The "a:/" prefix is stripped because initialize prepends it again. For example, "a:/app"
		// and "app" both give the settings folder "a:/app". Call this before initialize, which
		// reads APP_PATH. A null path throws NullPointerException.
		if (path.startsWith("a:/")) {
			APP_PATH = path.substring(3);
		} else {
			APP_PATH = path;
		}
	}

	/**
	 * If set to 'true' SYSW will not try to clear AIRPLANE mode on start up
	 * @param prevent
	 */
	public void setAirplaneModePersistency(boolean prevent) {
		// Valid only after initialize has created m_syswSettings; before that the field is null.
		if (prevent)
			m_syswSettings.setProperty("airplaneMode_clear_prevent", "true");
		else
			m_syswSettings.setProperty("airplaneMode_clear_prevent", "false");

	}


	/**
	 Initializes SW.
	  */
	public void initialize(boolean wdRequired) throws Exception {
		// m_initialized is set only at the very end. An aborted run (the early return below, or
		// the COM1 exception) leaves it false, so a later call starts over, including the 5 second
		// sleep.
		if (m_initialized) {
			return;
		}

		Thread.sleep(5000);

		final ISyswInitializer initializer = m_factory.getInitializer();
		Properties properties;
		MasterConfiguration configuration;

		try {
			try {
				m_atManager.initialize();
			} catch (IOException e) {
				if (wdRequired) {
					m_log.error("WD-required AT command resources exhausted, trying to reset!");
					initializer.initiateInternalReset();
				}
				// The outer catch below swallows this rethrow, so initialize returns normally and
				// uninitialized.
				throw e;
			}

			IMEI = initializer.getImei(m_atManager);
			calculateKeyAndIv(IMEI);

			initializer.checkGsmPlatform(m_atManager);

			// Read syswinit.properties
			properties = Properties.createProperties(new String(getResource("/syswinit.properties")));

			if (m_logManager != null) {
				initializer.prepareLogManager(m_logManager, properties, m_file);
			}


			if (m_ioManager == null) {
				m_ioManager = m_factory.getIoManager();
			}


			// This uses the APP_PATH from setPathToApplicationStorage. With the default empty path
			// the folder is "a:/".
			m_syswSettings = new PropertiesUtil(m_file, A_SYSW_TXT, "a:/"+APP_PATH);
			m_syswSettings.load();

			configuration = (MasterConfiguration) m_factory.createConfiguration(null);
			configuration.setStorage(m_syswSettings);
			configuration.addProperties("cop", properties, false);

			configuration.createChildConfiguration("cop");
			initializer.runAtCommands(properties, m_atManager);

		} catch (IOException ie) {
			System.err.println("[F] SYSW prop load err.");
			return;
		}

		try{
			// Unlike the AT manager failure above, an IO manager failure is not rethrown, and
			// initialization continues.
			m_ioManager.initialize();
		} catch(IOException e) {
			if (wdRequired) {
				m_log.error("WD-required AT command resources exhausted, trying to reset!");
				initializer.initiateInternalReset();
			}
		}

		// The stored deviation is applied first. reSetSysTime below may replace it with the
		// coprocessor clock.
		SysTime.setDeviation(loadDeviation(m_syswSettings), 1);

		// Coprocessor configuration and the COM1 check run only when the driver is not yet
		// initialized. The COM1 IOException propagates to the caller.
		if (!m_copDriver.isInitialized()) {
			StringBuffer strBuff = initializer.configureCoprocessor(properties, m_hwInfo, m_copDriver, m_log,
					m_factory);

			configuration.configureAll();

			//final ioconfig commit.
			m_ioManager.getIoConfigurationInterface().finalize(false);

			printFeatures(strBuff);
			m_log.info(strBuff);

			m_ioManager.runIoRead(m_ioManager.getIoReadCommand());
			if (!m_hwInfo.getComStatus()) {
				m_log.error("COM1 not available");
				throw new IOException("COM1 not available.");
			}
		}

		// release and releaseApp call m_watchdog without a null check, so they need initialize to
		// have reached this line.
		m_watchdog = m_factory.getWatchDog(wdRequired, properties);
		reSetSysTime();

		// Registers for "STs" events, which handleEvent uses for clock re-syncs.
		m_copDriver.addEventListener("STs", this);

		try {
			ICCID = initializer.processAtResponses(m_log);
			// Airplane mode is cleared unless the property is exactly "true"; a missing property
			// also clears it.
			if (!"true".equals(m_syswSettings.getProperty("airplaneMode_clear_prevent"))) {
				boolean runCops0 = clearAirPlaneMode(m_atManager);
				m_log.info("runCops0: " + runCops0);
				if (runCops0 == true) {
					/* NOTE
					 * We create a new AT manager for COPS sending,
					 * as initialization of COPS0 might take some time,
					 * so we have to prevent that process for blocking
					 * other commands if it isn't ready with the use of
					 * the m_atManager.
					 */
					IAtManager copsAtManager = m_factory.getAtManager("AT-SYSW-2");
					copsAtManager.initialize();
					AtListSender cops = new AtListSender(new String[] {"AT+COPS=0"}, copsAtManager);
					cops.enableReleasingManagerAfterDone(true);
					new Timer().schedule(new CallBackIntTimerTask(cops, -1), 0);
					m_log.info("COPS scheduled, continuing init...");
				}
			}

			initializer.runFinalSettings(m_copDriver);
		} catch (Exception e) {
			// Any failure in this block is only logged, and the instance is still marked
			// initialized.
			m_log.error("IMEI", e);
		}
		m_initialized = true;
	}


	public boolean clearAirPlaneMode(IAtManager at) {
		m_log.trace("Checking if airplane mode is ON");
		String response = at.sendAt("AT+CFUN?");
		// Despite its name, commaIndex holds the position of the first '4'. Airplane mode counts
		// as ON when a '4' appears before the first comma, or anywhere if there is no comma. For
		// example, "+CFUN: 4" is ON, while "+CFUN: 1,4" and "+CFUN: 1" are OFF.
		int commaIndex = response.indexOf("4");
		if (commaIndex >= 0 && (response.indexOf(',') < 0 || commaIndex < response.indexOf(','))) {
			// AIRPLANE mode is ON
			m_log.trace("Airplane mode is ON");
			// The query goes through the given manager, but the switch-off always goes through the
			// shared one.
			String responseAirplaneOff = m_atManager.sendAt("AT+CFUN=1,0");
			if (responseAirplaneOff.indexOf("OK") >= 0) {
				m_log.info("Airplane mode set OFF");
				return true;
			} else {
				m_log.error("Airplane mode setting FAILED:" + responseAirplaneOff);
			}
		}

		m_log.trace("Airplane mode is OFF");
		return false;

	}


	public ILogManager getLogManager(){
		return m_logManager;
	}

	/**
	 * Read battery and temperature values from modem and send event
	 */
	public void setBattTempMonitor(final IEventDispatcher disp) {
		final NetMonitor netMonitor = new NetMonitor(getSharedAtManager(), m_log);
		netMonitor.setEventDispatcher(disp);
		m_atManager.addUrcHandler(new Integer(0x083009AF), netMonitor);
	}

	public ICopDriver getCopDriver() {
		return m_copDriver;
	}

	public IIoManager getIoManager() {
		return m_ioManager;
	}

	/**
	 * Only Error is caught here; stopCop and releaseSelf catch their own exceptions. The watchdog
	 * is stopped first so it cannot reset the device during shutdown.
	 */
	public void releaseApp(boolean releaseModem) {
		try {
			m_watchdog.stop();
			stopCop();
			releaseSelf();
			releaseIo(releaseModem);

		} catch(Error e) {
			e.printStackTrace();
			releaseIo(releaseModem);
		}
	}


	private void releaseBleManager() {
		if (m_bleManager != null) {
			((BleManager)m_bleManager).release();
			m_bleManager = null;
		}

	}

	private void releaseSelf() {
		try {
			// Have some execution time to other threads so that their
			// AT communications won't fail.
			Thread.sleep(400);
			m_atManager.release();
			// A cancelled java.util.Timer cannot schedule again, so m_sharedTimer is unusable
			// after a release.
			m_sharedTimer.cancel();
			m_logManager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Sysw release. Setting SYSW instance to null.");
		// From here on, getInstance returns null.
		m_instance = null;
	}

	private void stopCop(){
		//stop cop..
		try {
			m_factory.getModemPins().setIntBattCharging(false);
			m_copDriver.stop();
			m_log.info("[SYSW] Shutdown.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void releaseIo(boolean releaseModem){
		m_watchdog.release(); //release wd to be sure that no resets...
		//set outputs to shutdown state.
		m_factory.getModemPins().release(releaseModem);
		// getIoManager returns null after this.
		m_ioManager = null;

	}

	/**
	 * Power down mode for device. Modes differ on enabled peripherals,
	 * wake up condition and power level.
	 *
	 * @param peripherals Wake up peripherals as bitmask.
	 * @param wakeUpTime Wake up time.
	 * @param mode Power down mode.
	 */
	public synchronized void release(byte mode, int peripherals, int wakeUpTime) {
		// The method is synchronized, so another thread waits rather than reaching the else
		// branch. The flag catches re-entry from the same thread. The MODE_APP_OFF return leaves
		// the flag true, so later calls only log a warning.
		if (m_releaseOngoing == false) {
			m_releaseOngoing = true;
			System.out.println("Sysw release. Wakeup time: " + wakeUpTime + ", peripherals: " + peripherals + ", mode: " + mode);
			try {
				releaseBleManager();

				m_watchdog.stop(); //be quiet!
				// The deviation is stored before any mode branch, so the next initialize can
				// restore it through loadDeviation.
				storeDeviation(SysTime.getDeviation(), m_syswSettings);

				if (mode == MODE_APP_OFF) {
					releaseApp(true);
					return;
				}


				// This exception does not reach the caller. The Throwable catch below resets the
				// COP, and the SMSO step still follows.
				if ((peripherals == 0) && (wakeUpTime == 0) && (mode != MODE_RESET_COP)) {
					throw new IllegalArgumentException("Peripherals and wakeUpTime zero.");
				}

				// Because of operator precedence, GSM 7 always takes this branch, whatever the
				// mode.
				if ((mode == MODE_OTAP && Platform.GSM == 6) || Platform.GSM == 7) {
					setApplRunning(false);
				} else {
					setApplRunning(true);
				}

				if(mode == MODE_RESET_COP) {
					System.out.println("Sysw release. Resetting COP.");
					m_watchdog.resetCop();
					m_atManager.sendAt("^SMSO");
				}

				setOpmode(peripherals, wakeUpTime, mode);
			} catch(Throwable th) {
				th.printStackTrace();
				m_watchdog.resetCop();
			}

			try {
				// SMSO is sent here only for the three power-down modes; MODE_RESET_COP already
				// sent it above.
				if ((mode == MODE_POWERDOWN || mode == MODE_SLEEP || mode == MODE_DEEP_POWERDOWN) && m_atManager.sendAt("^SMSO").indexOf("ERROR") >= 0) {
					System.out.println("Sysw release. Error response for SMSO, retrying.");
					retrySMSO(peripherals, wakeUpTime, mode);
				}
			} catch(Exception ex) {
				System.out.println("Sysw release. Exception in sending SMSO failed, retrying.");
				retrySMSO(peripherals, wakeUpTime, mode);
				releaseCopDriver();
				releaseIo(true);
			}

			try {
				releaseCopDriver();
				releaseSelf();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The modem pins are released in every mode except OTAP.
			releaseIo(mode != MODE_OTAP);
			m_releaseOngoing = false;
		} else {
			m_log.warn("[SYSW] Release called during ongoing release procedure");
		}
	}


	/**
	 * Poweroff failed, try again.
	 *
	 * @param peripherals the peripherals
	 * @param wakeUpTime the wake up time
	 * @param mode the mode
	 */
	private void retrySMSO(int peripherals, int wakeUpTime, byte mode) {
		// First retry: a fresh AT manager and a 1 s wait before SMSO. Only if that gives no "OK"
		// does the second stage run: a COP reset with the application-running pin toggled, a fixed
		// mode command, and then the requested mode again.
		boolean success = false;
		try{
			IAtManager at = m_factory.getAtManager("new");
			at.initialize();
			Thread.sleep(1000);
			if(at.sendAt("^SMSO").indexOf("OK") >= 0) {
				success = true;
			}
			at.release();
		}catch(Exception e){
			e.printStackTrace();
			m_log.error("AT^SMSO failed twice:" + e);
		}

		if(!success) {//2nd try
			try{
				setApplRunning(false);
				m_watchdog.resetCop();
				Thread.sleep(100);
				setApplRunning(true);
				CopV1Command cmd = new CopV1Command(0x80, 0x0a);
				cmd.setBuffer(new byte[]{(byte)0x80, (byte)0x10, (byte)0x00, (byte)0x20, (byte)0x0, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x78});
				m_copDriver.sendCommand(cmd);
				Thread.sleep(1100);
				m_watchdog.resetCop();
				Thread.sleep(10);
				setOpmode(peripherals, wakeUpTime, mode);
			}catch(Exception e){
				e.printStackTrace();
				m_log.error("Powerdown fail:" + e);
			}
		}
	}

	/**
	 * Fields are packed high byte first. peripherals keeps only its low 16 bits, in buffer[2..3],
	 * and wakeUpTime keeps its low 32 bits, in buffer[4..7]. For example, peripherals 0x0103 gives
	 * 01 03, and wakeUpTime 3600 gives 00 00 0E 10.
	 */
	public void setOpmode(int peripherals, long wakeUpTime, int mode) throws IOException {
		CopV1Command cmd = new CopV1Command(0x80, 0x0a);
		byte[] buffer = cmd.getBuffer();
		buffer[3] = (byte) (peripherals & 0xff);
		buffer[2] = (byte) ((peripherals >>> 8) & 0xff);
		buffer[7] = (byte) (wakeUpTime & 0xff);
		buffer[6] = (byte) ((wakeUpTime >>> 8) & 0xff);
		buffer[5] = (byte) ((wakeUpTime >>> 16) & 0xff);
		buffer[4] = (byte) ((wakeUpTime >>> 24) & 0xff);

		// mode arrives as a sign-extended byte. MODE_RESET_COP therefore matches -103, not 153.
		// MODE_APP_OFF and unknown modes leave buffer[1] as getBuffer returned it.
		if (mode == MODE_POWERDOWN) {
			buffer[1] = 0x1b;
		} else if (mode == MODE_OTAP) {
			buffer[1] = 0x18;
			buffer[8] = 0x07;
			buffer[9] = 0x08;
		} else if (mode == MODE_SLEEP) {
			buffer[1] = 0x1a;
		} else if (mode == MODE_DEEP_POWERDOWN) {
			buffer[1] = 0x5b;
		} else if (mode == MODE_RESET_COP) { //just resets cop..
			buffer[1] = 0x00;
		}
		m_copDriver.sendCommand(cmd);
	}


	protected void releaseCopDriver() {
		if (m_copDriver != null) {
			// The "state" URC handler is removed before the driver it serves is released.
			m_atManager.removeUrcHandler("state");
			m_copDriver.release();
		}
	}


	/**
	 * Gets a runtime resource as a byte array.
	 * Uses multiple times read because
	 * available does not always work as expected with res.
	 *
	 * @param res resource name
	 * @return byte array
	 */
	public byte[] getResource(String res) throws IOException {
		InputStream is = getClass().getResourceAsStream(res);
		if (is == null) {
			throw new IOException("N/A:" + res);
		}
		int size = is.available();
		byte[] buf = new byte[size];
		for (int done = 0; done < size;) {
			done += is.read(buf, done, size - done);
		}
		return buf;
	}




	public String[] getInfoBlock(int number) throws IOException {
		try {
			CopInfoReadInit cmd = new CopInfoReadInit(number);
			CopInfoRead c = (CopInfoRead)m_copDriver.sendTwoPhaseReadCommand(cmd);
			return c.getFields();
		} catch (Exception ex) {
			// Every failure, including a failed cast, surfaces as an IOException carrying only the
			// message text.
			throw new IOException("cause: " + ex);
		}
	}

	public IWatchdog getWatchdog() {
		return m_watchdog;
	}



	/**
	 * @param log The log to set.
	 */
	public static void setLog(Log log) {
		Sysw.m_log = log;
	}

	/**
	 * @param at The AT to set.
	 */
	void setAt(IAtManager at) {
		Sysw.m_atManager = at;
	}

	/**
	 * @param driver The driver to set.
	 */
	void setCopDriver(ICopDriver driver) {
		Sysw.m_copDriver = driver;
	}


	/**
	 * Return available features.
	 *
	 * @return available features as bitmask.
	 */
	public static int getFeatures() {
		return m_hwInfo.getFeatures();
	}


	/**
	 * Get hardware and software capability read message from CoP.
	 *
	 * @return Capability message.
	 */
	public static CopCapabilitiesRead getCapabilities() {
		return m_hwInfo.getCapabilities();
	}


	/**
	 * Return CoP generation (SPI version).
	 *
	 * @return CoP generation.
	 */
	public static int getSpiGeneration() {
		return m_hwInfo.getCopGeneration();
	}

	public static void setCopSwVersion(int[] version) {
		if (m_hwInfo != null) {
			m_hwInfo.setCopSwVersion(version);
		}
	}

	public void reSetSysTime() {
		try {
			CopV1Command cmd = new CopV1Command(0x87, 7);
			m_copDriver.sendCommand(cmd);
			byte[] buf = cmd.getBuffer();
			long oldDif = SysTime.getDeviation();
			// The RTC value is in seconds and is scaled to ms. For example, an RTC of 1,000,000 s
			// against a system time of 999,990,000 ms gives a deviation of +10,000. Event 4 is
			// sent only when the deviation changes from a nonzero previous value, so the first
			// sync from zero stays silent.
			if (SysTime.setDeviation((cmd.getLong(2, buf) * 1000) - System.currentTimeMillis(), buf[6])) {
				if (oldDif != 0) {
					m_copDriver.dispatchEvent(new SimpleEvent(4));
				}
			}
		} catch (Exception e) {
			m_log.warn("[SYSW] RTC");
		}
	}

	/**
	 * Return CoP SW version.
	 *
	 * @return SW version, or null if hardware info is not available.
	 */
	public static int[] getCopSwVersion() {
		if (m_hwInfo != null) {
			return m_hwInfo.getCopSwVersion();
		}
		return null;
	}


	/**
	 * Sets the 'is application running' pin.
	 */
	public void setApplRunning(boolean on) {
		try {
			// The pin polarity is inverted on GSM 6 and 7.
			m_factory.getModemPins().setGpioPin(
					Platform.PIN_APPL_RUNNING,
					Platform.GSM == 6
					|| Platform.GSM == 7 ? !on : on);
		} catch (IOException e) {
			m_log.error("[SYSW] err:APPL_RUN", e);
		}
	}


	/**
	 * Sets the ASC0 control pin.
	 */
	public void setAsc0Mux(boolean on) {
		try {
			m_factory.getModemPins().setGpioPin(Platform.PIN_ASC0_CONTROL, on);
		} catch (IOException e) {
			m_log.error("[SYSW] err:ASC0_CONTROL", e);
		}
	}

	public void setWlanBootmodeEnable(boolean enable) {
		try {
			// The WLAN boot, program and enable pins are driven inverted (enable true writes
			// false), while the reset pin below is not.
			m_factory.getModemPins().setGpioPin(Platform.PIN_WLAN_BOOTMODE_ENABLE, !enable);
		} catch (IOException e) {
			m_log.error("[SYSW] err: WLAN_BOOTMODE_ENABLE", e);
		}
	}

	public void setWlanProgramModeEnable(boolean enable) {
		try {
			m_factory.getModemPins().setGpioPin(Platform.PIN_WLAN_PROGRAM_MODE_ENABLE, !enable);
		} catch (IOException e) {
			m_log.error("[SYSW] err: WLAN_PROGRAM_MODE_ENABLE", e);
		}
	}

	public void setWlanEnable(boolean enable) {
		try {
			m_factory.getModemPins().setGpioPin(Platform.PIN_WLAN_ENABLE, !enable);
		} catch (IOException e) {
			m_log.error("[SYSW] err:WLAN_ENABLE", e);
		}
	}

	/**
	 Enables or disables hardware flow control.
	 @param flowControl If true AT\\Q3 is sent, else AT\\Q0
	 */
	public void setHwFlowControl(boolean flowControl) {
		// The Java escape "\\" yields a single backslash, so the modem receives AT\Q3 or AT\Q0.
		m_atManager.sendAt("AT\\Q" + (flowControl ? "3" : "0"));
	}

	public void setWlanReset(boolean reset) {
		try {
			m_factory.getModemPins().setGpioPin(Platform.PIN_WLAN_RESET, reset);
		} catch (IOException e) {
			m_log.error("[SYSW] err:WLAN_RESET", e);
		}
	}

	public IAtManager getSharedAtManager() {
		return m_atManager;
	}

	/* (non-Javadoc)
	 * @see fi.elvelix.a1.system.event.IEventListener#handleEvent(fi.elvelix.a1.system.event.IEvent)
	 */
	public void handleEvent(final IEvent e) {// handle SYSW specific stuff, like clock re-syncs.
		switch (e.getEventType()) {
			case 5:
				// Only fix values 2 and 3 trigger a clock re-sync. Other fixes and other event
				// types are ignored.
				switch (((ICopPosStatus)e.getDataObject()).getCurrentFix()) {
					case 2:
					case 3:
						reSetSysTime();
						break;
				}
				break;
		}
	}

	/**
	 * Print available features to StringBuffer.
	 *
	 * @param sb StringBuffer for printing features.
	 */
	public static void printFeatures(final StringBuffer sb) {
		m_hwInfo.printFeatures(sb);
	}

	/**
	 * Return memory optimization setting.
	 *
	 * @return always false.
	 */
	public boolean isMemOptOn() {
		return false;
	}

	/**
	 * Turn memory optimization on or off. Not supported.
	 *
	 * @param on
	 *            True -> Memory optimization ON
	 * @return always false.
	 */
	public boolean setMemoryOptimization(final boolean on) {
		return false;
	}


	public ICanFactory getCanFactory() {
		return m_factory.getCanFactory();
	}

	public ICanStatusManager createCanStatusManager() {
		return m_factory.getCanStatusManager();
	}


	private long loadDeviation(PropertiesUtil su) {
		long deviation = 0;
		try {
			su.load();

			long tShutdown = su.getPropertyAsLong("gsmShutdownTime_ms", "0");
			// A stored deviation counts only if a shutdown time was saved and it lies in the past.
			// For example, a shutdown time of 0, or a later time than the current clock, gives
			// deviation 0.
			if (tShutdown != 0 && tShutdown < System.currentTimeMillis()) {
				deviation = su.getPropertyAsLong("SystimeDeviation_ms");
			}
			m_log.trace("[SYSW] time deviation:" + deviation + " stored time:" + tShutdown + " current:" + System.currentTimeMillis());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviation;
	}

	private void storeDeviation(long deviation, PropertiesUtil su) {
		try {
			su.load();

			su.setProperty("gsmShutdownTime_ms", Long.toString(System.currentTimeMillis()));
			su.setProperty("SystimeDeviation_ms", Long.toString(deviation));
			// The file is reloaded before writing, so other settings in it are kept alongside the
			// two timing values.
			su.store(true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get configuration Object for IO's Configuration. Each IO uses it's own Configuration object.
	 *
	 * @param key
	 * @return Configuration for the IO
	 */
	public IConfiguration getConfigurationObject(String key) {
		return m_factory.createConfiguration(key);
	}

	/**
	 * Creates combined POS and Acceleration manager implementation.
	 *
	 * @param activePower
	 * @param withAccelerometerData
	 * @param calculateTilt
	 * @param propertyUtil
	 *
	 * @return the acc moving position manager
	 */
	public IAccPositionManager createAccPositionManager(
			boolean activePower, boolean withAccelerometerData, boolean calculateTilt, IResourceUtil propertyUtil
	) {
		return m_factory.getAccPositionManager(activePower, withAccelerometerData, calculateTilt, propertyUtil, m_file);
	}

	public byte[] readCopUpdateReportFile(boolean readReport, boolean readUpdater) {
		return m_factory.getCopUpdateIdentifiers().readCopUpdateReportFile(readReport, readUpdater);
	}

	/**
	 * @param deleteReport
	 * @param deleteUpdater
	 */
	public void deleteReportAndOrUpdater(boolean deleteReport, boolean deleteUpdater) {
		deleteCopLoader(deleteReport, deleteUpdater);
		deleteBleModuleSwUpdaterAndFiles();
	}

	private void deleteCopLoader(boolean deleteReport, boolean deleteUpdater) {
		ICopUpdateIdentifier identifiers = m_factory.getCopUpdateIdentifiers();
		if (deleteReport) {
			identifiers.delReport();
		}

		if (deleteUpdater) {
			identifiers.delUpdater();
		}
	}

	/**
	 * Starts BleModuleSwUpdaterUninstaller thread, which removes
	 * BleModuleSwUpdater and module SW files.
	 */
	private static void deleteBleModuleSwUpdaterAndFiles() {
		new BleModuleSwUpdaterUninstaller(m_file, m_atManager,m_log).start();
	}

	/**
	 * Read COP Update Report data
	 * @param copLdrPresent whether to read COP Loader's report or not
	 * @param copUpdaterPresent whether to read COP Updater's report or not
	 * @return report created from the read report data.
	 */
	public CopUpdateReport readCopUpdateReport(boolean copLdrPresent, boolean copUpdaterPresent) {
		return m_factory.createCopUpdateReport(readCopUpdateReportFile(copLdrPresent, copUpdaterPresent));
	}

	public boolean isInitialized() {
		return m_initialized;
	}

	/**
	 * @return CoP boot loader version
	 */
	public static String getBootLoaderVersion() {
		return m_hwInfo.getCopBootLoaderVersion();
	}

	public IWlanManager getWlanManager() {
		// Created lazily, once, and only when the capabilities report WLAN; otherwise the method
		// returns null.
		if (getCapabilities().isWlanAvailable() && m_wlanManager == null) {
			m_wlanManager = new WlanManager(SingletonEventDispatcher.getInstance(), m_log);
		}
		return m_wlanManager;
	}

	public IBleManager getBleManager() {
		if(getCapabilities().isBleAvailable() && m_bleManager == null) {
			m_log.info("Initializing BLE Manager");
			m_bleManager = m_factory.createBleManager();
		}
		else
			m_log.trace("BLE HW N/A");

		return m_bleManager;
	}

	/**
	 * Sets shorter TCP connection timeouts (SNR = 2). Done only once.
	 */
	public void setTcpConnectionTimeoutsShorter() {
			try {
				if (m_tcpTimeoutNotDefault)
					return;
				m_log.trace("Setting TCP timeouts to shorter");

				try {
					NetExtension.SetTcpSNR(2);
					m_log.trace("TcpSNR: " + NetExtension.GetTcpSNR());

				} catch (IOException e) {
					m_log.trace("TCP SNR error");
					e.printStackTrace();
				}
				// The flag is set even when SetTcpSNR failed, so the change is never retried.
				m_tcpTimeoutNotDefault = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

	}

	//Calculates the key and the IV from the IMEI number. The Input parameter is a Long object which contains the IMEI number.
	private void calculateKeyAndIv(Long IMEI) {
		// Example: IMEI 123456789012345 gives N "5" and K "4". The key is "12345"+"5"+"6789012345"
		// = "1234556789012345", and the IV is "1234"+"4"+"56789012345" = "1234456789012345". Each
		// is 16 characters when the padded string has 15 digits.
		String IMEIS = String.valueOf(IMEI);
		//This serial should be completed with zeros so its length will be 15
		//extending this serial with zeros isn't critical, but we want to keep the
		//length in all the calculations the same.
		while (IMEIS.length() < 15) {
			IMEIS = "0" + IMEIS;
		}
		//Start extracing oddments from the IMEI. These oddments will be used later for constructing the key and the IV.
		//Getting N
		String N = IMEIS.substring(14, IMEIS.length());
		//getting K
		String K = IMEIS.substring(13, 14);
		//getting i1
		String i1 = IMEIS.substring(0, Integer.parseInt(N));
		//getting i2
		String i2 = IMEIS.substring(Integer.parseInt(N), IMEIS.length());
		//getting i3
		String i3 = IMEIS.substring(0, Integer.parseInt(K));
		//getting i4
		String i4 = IMEIS.substring(Integer.parseInt(K), IMEIS.length());

		String key = i1 + N + i2;
		keyBytes = key.getBytes();
		String iv = i3 + K + i4;
		ivBytes = iv.getBytes();
	}


	public void setFactory (ISyswFactory factory) {
		m_factory = factory;
	}
}
