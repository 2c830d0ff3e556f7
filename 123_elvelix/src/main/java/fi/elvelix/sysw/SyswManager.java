/*
 * Brings up the modem platform once and later shuts it down, as a process-wide singleton built at
 * class load. The constructor loads the platform object by class name and caches its bus, logger,
 * AT channel, hardware info and file utility in static fields. start then reads the IMEI, loads
 * the bundled and stored properties, starts IO, restores the clock offset, sets up the coprocessor
 * bus if needed, arms the watchdog and clears airplane mode. release saves the shutdown time and
 * clock offset that the next start reads back, sends power-off commands with fallbacks and tears
 * down shared resources. Position messages with fix value 2 or 3 resync the clock from the RTC.
 */
package fi.elvelix.sysw;

import org.apache.commons.logging.Log;
import fi.elvelix.cop.cache.message.DeviceStatus;
import fi.elvelix.ble.BleModule;
import fi.elvelix.ble.BleService;
import fi.elvelix.wlan.WlanManager;
import fi.elvelix.cop2.CopVersion;
import fi.elvelix.cop2.ModemContext;
import fi.elvelix.cop2.ModemHandler;
import fi.elvelix.config.props.PropertyManager;
import fi.elvelix.a1.system.at.AtListSender;
import fi.elvelix.a1.system.at.IAtManager;
import fi.elvelix.cop.Channel;
import fi.elvelix.cop.Packet;
import fi.elvelix.a1.system.cop.commands.ICopPosStatus;
import fi.elvelix.core.sysw.dispatch.DispatcherProvider;
import fi.elvelix.dispatch.Event;
import fi.elvelix.dispatch.Listener;
import fi.elvelix.dispatch.Message;
import fi.elvelix.gpio.InputOutputPort;
import fi.elvelix.a.a.io.FileProperties;
import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.a.a.io.PropertyTable;
import fi.elvelix.a.a.io.ProviderConfig;
import fi.elvelix.a.a.io.ServerClock;
import fi.elvelix.a1.system.utils.CallBackIntTimerTask;
import fi.elvelix.a1.system.logging.ILogManager;
import fi.elvelix.watchdog.Watchdog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

public final class SyswManager
implements Listener
{
	private ModemContext platform;

	/**
	 * Created during class initialisation, before the later static initialisers run. The
	 * constructor's writes to channel, log, atChannel, hwInfo and fileUtil survive because those
	 * fields have no initialisers of their own, while timer, imei and basePath are set after this
	 * line.
	 */
	private static SyswManager instance = new SyswManager();

	private static Channel channel;

	private static InputOutputPort ioManager;

	/**
	 * Shared timer; releaseResources cancels it, after which it can no longer schedule tasks.
	 */
	private static Timer timer = new Timer();

	private static ILogManager logManager;

	private static Log log;

	private static IAtManager atChannel;

	private static Watchdog watchdog;
	
	private static IFileUtil fileUtil;
	
	/**
	 * Stays 0 until start reads it from the modem.
	 */
	public static Long imei = new Long(0);

	/**
	 * Set only at the end of a start that got past property loading and the COM1 check; start
	 * returns at once while it is true.
	 */
	private static boolean initialized;

	private FileProperties sysProps;

	/**
	 * Appended to "a:/" to locate sysw.prop; when empty, the file sits directly under a:/.
	 */
	private static String basePath = "";

	private static CopVersion hwInfo;

	/**
	 * release is synchronized, so other threads simply wait; this flag catches a release
	 * re-entered on the same thread while one is running.
	 */
	private boolean releasing = false;

	private WlanManager network;

	private BleService bleManager;

	/**
	 * The platform field is still null here, so the platform is always loaded by class name; the
	 * bus, logger, AT channel, hardware info and file utility are then taken from it.
	 */
	private SyswManager()
	{
		if (platform == null) {
			try {
				platform = (ModemContext)Class.forName("fi.elvelix.b.a.c.l").newInstance(); 
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		channel = platform.getBus();
		if (log == null) {
			logManager = platform.getLogManager();
			log = logManager.getLogger();
		}
		// AT channel used for the IMEI, the airplane-mode queries and SMSO.
		atChannel = platform.getAtChannel("AT-SYSW");
		hwInfo = platform.getCopVersion();
		fileUtil = platform.getFileUtil();
	}

	public static SyswManager getInstance()
	{
		return instance;
	}
	
	public static CopVersion getHwInfo() {
		return hwInfo;
	}

	/**
	 * An IOException during property loading prints an error and returns with initialized still
	 * false, so a later call runs the setup again; a COM1 that did not parse throws instead.
	 */
	public final void start(boolean clean) throws IOException, InterruptedException
	{
		if (initialized) {
			return;
		}
		Thread.sleep(5000);

		final ModemHandler mh = platform.getInitializer();
		PropertyTable cfg = null;
		PropertyManager pm = null; 
		
		try {

			// Reading IMEI from Modem
			try {
				// If the AT channel cannot be opened, an internal reset is requested and the
				// exception is rethrown into the outer catch, which ends start.
				atChannel.initialize();
			} catch (IOException e) {
				log.error("WD-required AT command resources exhausted, trying to reset!");
				mh.initiateInternalReset();
				throw e;
			}
			imei = mh.getImei(atChannel);
			String imeiStr=imei+"";
			// Left-pads to 15 digits; e.g. IMEI 12345 becomes 000000000012345.
			while(imeiStr.length()<15){
				imeiStr = "0"+imeiStr;
			}
			// IMEI variants with a digit inserted are built, their bytes are not used
			String lte_user_provided_imeisv = imeiStr.substring(14, imeiStr.length());
			String lte_user_provided_svn = imeiStr.substring(13, 14);
			String lte_user_provided = imeiStr.substring(0, Integer.parseInt(lte_user_provided_imeisv)) + lte_user_provided_imeisv + imeiStr.substring(Integer.parseInt(lte_user_provided_imeisv), imeiStr.length());
			lte_user_provided.getBytes();
			(imeiStr.substring(0, Integer.parseInt(lte_user_provided_svn)) + lte_user_provided_svn + imeiStr.substring(Integer.parseInt(lte_user_provided_svn), imeiStr.length())).getBytes();
			 
			mh.identify(atChannel);
			// Bundled defaults; a missing resource raises IOException and aborts start.
			cfg = PropertyTable.fromText(new String(readResource("/syswinit.properties")));

			if (logManager != null) {
				mh.startLogging(logManager, cfg, fileUtil);
			}

			if (ioManager == null ) {
				ioManager = platform.getIoManager();
			}

			// Stored settings under a:/ plus basePath; the shutdown time and offset saved here by
			// release feed readTimeDeviation.
			sysProps = new FileProperties( fileUtil, "sysw.prop", new StringBuffer().append("a:/").append(SyswManager.basePath).toString() );
			sysProps.load();

			// The pin registry is used as a PropertyManager: the stored settings load first, then
			// the bundled table is added under the source name cop.
			pm = (PropertyManager) platform.getPinRegistry(null);
			pm.loadFrom(sysProps);
			pm.putSource("cop", cfg, false);
			pm.getOwner("cop");

			mh.initAtCommands(cfg, atChannel);
		} catch (IOException ioe) {
			System.err.println("[F] SYSW prop load err.");
			return;
		}

		// A failure to start IO requests a modem reset but does not stop start.
		try {
			ioManager.start();
		} catch ( IOException e ) {
			log.error("WD-required AT command resources exhausted, trying to reset!");
			mh.initiateInternalReset();
		}
		// Restores the offset saved by the last release, or 0 if no earlier shutdown time is
		// stored.
		long deviation = readTimeDeviation( sysProps );
		ServerClock.updateOffset( deviation, 1 );

		// Coprocessor setup runs only when the bus is not already ready; if the hardware
		// description did not parse, start throws before initialized is set.
		if (!channel.isReady()) {
			StringBuffer buf = mh.initCop(cfg, hwInfo, channel, log, platform);

			pm.refresh();

			ioManager.getConfig().write(false);
			hwInfo.describe(buf);
			log.info(buf);
			ioManager.setCallback(ioManager.getStatus());

			if (!hwInfo.isParsed()) {
				log.error("COM1 not available");
				throw new IOException("COM1 not available.");  
			}
		}

		// checkRtc sends on the bus, so it follows the bus setup above.
		watchdog = platform.getWatchdog(true, cfg);
		checkRtc();

		// Registers for STs messages, which arrive at onEvent.
		channel.addListener( "STs", this );
		try{
			mh.readSimIccid(log);
			// Airplane-mode clearing is skipped when the stored property
			// airplaneMode_clear_prevent is exactly "true".
			if(!"true".equals(sysProps.get("airplaneMode_clear_prevent"))){
				String rep;
				log.info("Checking if airplane mode is ON");
				boolean runCops = false;
				// A reply with no '4', or whose first '4' comes after a comma, counts as not in
				// airplane mode; e.g. "+CFUN: 1" is OFF, while "+CFUN: 4,0" is ON.
				if( (rep=(atChannel.sendAt("AT+CFUN?"))).indexOf("4") < 0 || (rep.indexOf(',') >= 0 && rep.indexOf("4")> rep.indexOf(','))){ // modem is not in airplane mode 
					log.info("Airplane mode is OFF");	
				} else {
					log.info("Airplane mode is ON");	
					// Leaving airplane mode counts as done only when the reply contains OK, and
					// only then is operator selection queued.
					if( (rep=(atChannel.sendAt("AT+CFUN=1,0"))).indexOf("OK") < 0 ){
						log.error("Airplane mode setting FAILED:"+ rep);
						log.info("Airplane mode is OFF");	
					} else{ 
						runCops = true;
						log.info("Airplane mode set OFF");
					}
				}
				log.info("runCops0: " + runCops);
				if(runCops){// runs COPS on a timer thread
					// AT+COPS=0 goes over a second AT channel on a new timer with zero delay, so
					// start does not wait for it; the sender releases that channel when finished.
					IAtManager ap2 = platform.getAtChannel("AT-SYSW-2");					
					ap2.initialize();
					AtListSender c = new AtListSender(new String[]{"AT+COPS=0"}, ap2);
					c.enableReleasingManagerAfterDone(true);
					Timer t = new Timer();
					CallBackIntTimerTask ta = new CallBackIntTimerTask(c, -1);
					t.schedule(ta, 0);
					log.info("COPS scheduled, continuing init...");
							
				}
			}
			mh.runFinalSettings(channel);
		} catch (Exception e1) {
			log.error("IMEI", e1);
		}

		initialized = true;
	}

	public static ILogManager getLogManager() {
		return logManager;
	}
	
	public static Channel getChannel(){
		return channel;
	}

	/**
	 * All three steps share one try, so a failure skips the rest; instance is nulled either way,
	 * after which getInstance returns null.
	 */
	private static void releaseResources() {
		try {
			Thread.sleep( 400 );

			atChannel.release();
			timer.cancel();
			logManager.close();
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
		System.out.println("Sysw release. Setting SYSW instance to null.");
		instance = null;
	}

	/**
	 * ioManager is nulled so that start fetches it again from the platform.
	 */
	private void stopModem(boolean leaveOn) {
		watchdog.release();
		this.platform.getPinController().setEnabled(leaveOn);
		ioManager = null;
	}
	
	/**
	 * Shuts down in order: BLE, watchdog, persisted clock state, the APPL_RUN pin and a power
	 * packet with wakeup 0, reason 15 and mode 1; then SMSO, with powerDown as the fallback; then
	 * bus and resource teardown.
	 */
	public final synchronized void release(byte mode, int interval, int reasonFlag) {
		if ( !releasing ) {
			releasing = true;
			System.out.println(new StringBuffer().append("Sysw release. Wakeup time: ").append(15).append(", peripherals: ").append(0).append(", mode: ").append(1).toString());
			try {
				// Release BLE 
				if(bleManager!=null){
					((BleModule)bleManager).releaseManager();
					bleManager = null;
				}
				watchdog.stop();
				long deviation = ServerClock.getOffset();
				try {
					// Loads before putting so other stored keys are kept; the two keys written
					// here are read back by readTimeDeviation on the next start.
					this.sysProps.load();
					this.sysProps.put( "gsmShutdownTime_ms", Long.toString(System.currentTimeMillis()) );
					this.sysProps.put( "SystimeDeviation_ms", Long.toString(deviation) );
					this.sysProps.save( true );
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				// With gsm 7, setApplRun turns this false into true, so both branches end
				// up driving the same level.
				if(ProviderConfig.gsm==7)
					this.setApplRun(false);
				else
					this.setApplRun(true);
				sendPowerCommand(0, 15, 1);
			} catch (Throwable ex) {
				// Any failure in the steps above resets the coprocessor and moves on to SMSO.
				ex.printStackTrace();
				watchdog.resetCoprocessor();
			}
			try {
				// An ERROR reply, or an exception while sending, falls back to powerDown's retry
				// over a fresh AT channel.
				if (atChannel.sendAt("^SMSO").indexOf("ERROR") >= 0) {
					System.out.println("Sysw release. Error response for SMSO, retrying.");
					powerDown(0, 15, (byte) 1);
				}
			} catch (Exception ex) {
				// If fails, reset
				System.out.println("Sysw release. Exception in sending SMSO failed, retrying.");
				powerDown(0, 15, (byte) 1);
				resetState();
				stopModem(true);
			}
			try {
				resetState();
				releaseResources();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			stopModem(true);
			releasing = false;
		} else {
			log.debug("[SYSW] Release called during ongoing release procedure");
		}
	}
	
	
	/**
	 * Retries SMSO on a new AT channel after 1 s. If the reply lacks OK or the attempt fails, it
	 * pulses APPL_RUN around a coprocessor reset, sends a fixed stop packet, waits 1.1 s, resets
	 * again and sends the power command.
	 */
	private void powerDown(int wakeupInterval, int reason, byte mode) {
	        boolean isSMSOResetted = false;
	        try {
	                IAtManager atForSMSO = platform.getAtChannel( "new" );
	                atForSMSO.initialize();
	                Thread.sleep( 1000 );
	                String result = atForSMSO.sendAt("^SMSO");
	                if (result.indexOf("OK") >= 0) {
	                        isSMSOResetted = true;
	                }
	                atForSMSO.release();
	        } catch (Exception e) {
	                e.printStackTrace();
	                log.error("AT^SMSO failed twice:"+e);
	        }
	        if (!isSMSOResetted) {
	                try {
	                        setApplRun(false);
	                        watchdog.resetCoprocessor();
	                        
	                        Thread.sleep(100);
	                        
	                        setApplRun(true);
	                        
	                        Packet stopPacket = new Packet(128, 10);
	                        stopPacket.setBuffer(new byte[] { -128, 16, 0, 32, 0, 0, 0, 0, 0, 0x78 });
	                        channel.send(stopPacket);

	                        Thread.sleep(1100);
	                        
	                        watchdog.resetCoprocessor();
	                        
	                        Thread.sleep(10);
	                        
	                        sendPowerCommand(wakeupInterval, reason, mode);
	                } catch (Exception e) {
	                        e.printStackTrace();
	                        log.error("Powerdown fail:"+e);
	                }
	        }
	}
	
	/**
	 * Fills a 10-byte packet of type 128. Bytes 2-3 carry the low 16 bits of wakeupInterval
	 * big-endian and bytes 4-7 the low 32 bits of reason; e.g. reason 15 gives 0,0,0,15 and
	 * wakeupInterval 300 gives 1,44.
	 */
	private static void sendPowerCommand(int wakeupInterval, long reason, int mode) throws IOException {
		Packet powerPacket = new Packet(128, 10);

		byte[] powerBuf = powerPacket.getBuffer();

		powerBuf[3] = (byte) wakeupInterval;
		powerBuf[2] = (byte) (wakeupInterval >>> 8);
		powerBuf[7] = (byte) (reason & 0xFF);
		powerBuf[6] = (byte) ((reason >>> 8) & 0xFF);
		powerBuf[5] = (byte) ((reason >>> 16) & 0xFF);
		powerBuf[4] = (byte) ((reason >>> 24) & 0xFF);
		// Mode picks byte 1; mode 2 also sets bytes 8 and 9, and a mode not listed leaves byte 1
		// as the buffer already held it.
		if (mode == 1)
			powerBuf[1] = 0x1b;
		// 27
		else if (mode == 2) {
			powerBuf[1] = 0x18;
			powerBuf[8] = (byte) 7;
			powerBuf[9] = (byte) 8;
		} else if (mode == 8)
			powerBuf[1] = 0x1a;
		// 26
		else if (mode == 0x10)
			powerBuf[1] = 0x5b;
		// 91
		else if (mode == -103)
			powerBuf[1] = 0x0;
		channel.send(powerPacket);
	}

	/**
	 * Does nothing when the bus was never obtained; otherwise drops the state URC handler before
	 * shutting the bus down.
	 */
	private static void resetState() {
		if (channel != null) {
			atChannel.removeUrcHandler("state");
			channel.shutdown();
		}
	}

	/**
	 * Reads a data file from the application resources.
	 */
	private byte[] readResource(String name)
	throws IOException
	{
		// The array is sized from available(), and the loop repeats because read may return fewer
		// bytes than asked, until every slot is filled.
		InputStream is = getClass().getResourceAsStream( name );

		if ( is == null ) {
			throw new IOException(new StringBuffer().append("N/A:").append(name).toString());
		}

		byte[] r = new byte[ is.available() ];

		for ( int offset=0; offset < r.length; offset += is.read( r, offset, r.length - offset ))
			;

		return r;
	}
	
	/**
	 * Reads the capabilities from the hardware info cached by the constructor.
	 */
	public static DeviceStatus getCapabilities(){
		return SyswManager.hwInfo.capabilities;
	}
	
	private static void checkRtc(){
		try {
			Packet RTCPacket = new Packet( 0x87, 7 );	
			channel.send( RTCPacket );
			byte [] RTCbuf = RTCPacket.getBuffer();	
			long serverClockBefore = ServerClock.getOffset();	
			// The offset is RTC seconds times 1000 minus local milliseconds; e.g. 1000 s against a
			// local 999,500 ms gives 500. Event 4 is dispatched only when updateOffset returns
			// true and the offset was nonzero before.
			if( ServerClock.updateOffset(Packet.readValue(2, RTCbuf )*1000L -System.currentTimeMillis(), RTCbuf[6] ) && serverClockBefore != 0 ){
				channel.dispatch( new Event(4) );
			}
		} catch (Exception e) {
			// Failures are logged at debug level only, so start and onEvent carry on.
			log.debug("[SYSW] RTC");
		}
	}
	
	/**
	 * For example, on gsm 6 setApplRun(true) writes false to pinApplRunning.
	 */
	private void setApplRun(boolean value) {
		try {
			boolean applValue = value;
			// gsm 6 and 7 invert the level written.
			if (ProviderConfig.gsm==6||ProviderConfig.gsm==7){
					applValue = !value;
			} 
			this.platform.getPinController().setPinState(ProviderConfig.pinApplRunning, applValue);
		} catch (IOException ex) {
			log.error("[SYSW] err:APPL_RUN", ex);
		}
	}
	
	public final void setAsc0Control(boolean v) {
		try {
			this.platform.getPinController().setPinState(ProviderConfig.pinAsc0Control, v);
		} catch (IOException ex) {
			log.error("[SYSW] err:ASC0_CONTROL", ex);
		}
	}
	
	public final void setWlanBootmode(boolean v) {
		try {
			this.platform.getPinController().setPinState(ProviderConfig.pinWlanBootmodeEnable, true);
		} catch (IOException ex) {
			log.error("[SYSW] err: WLAN_BOOTMODE_ENABLE", ex);
		}
	}
	
	/**
	 * The pin level is the inverse of v: enabling writes false.
	 */
	public final void setWlanEnable(boolean v) {
		try {
			this.platform.getPinController().setPinState(ProviderConfig.pinWlanEnable, !v);
		} catch (IOException ex) {
			log.error("[SYSW] err:WLAN_ENABLE", ex);
		}
	}

	public final void resetWlan(boolean v) {
		try {
			this.platform.getPinController().setPinState(ProviderConfig.pinWlanReset, false);
		} catch (IOException ex) {
			log.error("[SYSW] err:WLAN_RESET", ex);
		}
	}

	/**
	 * Only message id 5 is acted on; its payload must be an ICopPosStatus, and fix values 2 and 3
	 * trigger an RTC resync.
	 */
	public final void onEvent(Message message) {
		switch (message.getId()) {
			case 5: 
				ICopPosStatus s = (ICopPosStatus) message.getPayload();
				switch (s.getCurrentFix()) {
					case 2:
					case 3:
						checkRtc();
						break;
				}
			default:
				break;
		}
	}
	
	/**
	 * Returns the stored offset only when a shutdown time is recorded, nonzero and earlier than
	 * now; e.g. a stored 0 gives 0. A failure while loading or reading the keys leaves the
	 * deviation at 0.
	 */
	private static long readTimeDeviation( FileProperties props )
	{
		long deviation = 0;
		try {
			props.load();
			long lastShutdownTime = props.getLongOrDefault( "gsmShutdownTime_ms", "0" );
			if( lastShutdownTime != 0 && lastShutdownTime < System.currentTimeMillis() ) {
				deviation = props.getLong( "SystimeDeviation_ms" );
			}
			log.info(new StringBuffer().append("[SYSW] time deviation:").append(deviation).append(" stored time:").append( lastShutdownTime ).append(" current:").append( System.currentTimeMillis() ).toString());
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
		return deviation;
	}
	
	public static boolean isInitialized() {
		return initialized;
	}

	public final WlanManager getNetwork() {
    	// Built once, only when the capabilities report WLAN; otherwise this may return null.
    	if ( getCapabilities().isWlanAvailable() && network == null) {
	        network = new WlanManager(DispatcherProvider.getDispatcher(), log);
	    }
    	return network;
    }
    
	public final BleService getBleManager(){
    	// Created once from the platform when the capabilities report BLE and stays null
    	// otherwise; release hands it back through BleModule and clears it.
    	if ( getCapabilities().isBleAvailable() && bleManager == null ) {
    		log.info("Initializing BLE Manager");
			bleManager = platform.getBleManager();    			
    	} else{
    		log.info("BLE HW N/A");
    	}
    	return bleManager;
    }
}
