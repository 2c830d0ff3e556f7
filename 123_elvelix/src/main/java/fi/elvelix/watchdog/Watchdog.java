/*
 * Watches a coprocessor with a hardware Watchdog2 and a periodic timer check. configure and
 * setTimeout set the timeout and push it to the coprocessor in seconds. start arms Watchdog2 and
 * schedules a CallBackIntTimerTask that calls execute on each tick. Each tick kicks Watchdog2,
 * then either sends a VersionRequest over the channel or, if lastCheck is overdue by
 * transitionDelay, pulses the coprocessor reset pin. recordCpuOk moves lastCheck one timeout
 * ahead, stop disables both watchdogs, and release also cancels the timer.
 */
package fi.elvelix.watchdog;

import com.galsatia.misc.Watchdog2;

import org.apache.commons.logging.Log;
import fi.elvelix.wlan.version.VersionRequest;
import fi.elvelix.cop.Channel;
import fi.elvelix.cop.CopCommand;
import fi.elvelix.a1.system.cop.commands.CopOpmodeConfigWrite;
import fi.elvelix.a1.system.cop.commands.CopOpmodeConfigRead;
import fi.elvelix.a.a.io.PropertyTable;
import fi.elvelix.a.a.io.ProviderConfig;
import fi.elvelix.a1.system.utils.IExecuteInt;
import fi.elvelix.a1.system.utils.CallBackIntTimerTask;
import fi.elvelix.gpio.Pin;
import fi.elvelix.iomgr.IoPinApi;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * WatchDog handling
  */

public class Watchdog implements IExecuteInt{
	public Timer timer;
	public TimerTask checkTask;
	public boolean enabled;
	
	/** Timeout in milliseconds */
	public int timeout = 120000;
	public int transitionDelay = 11000;
	public volatile long lastCheck;
	public Log log;
	public IoPinApi coproc;
	public Watchdog2 hardwareWatchdog;
	public Channel sender;
	public CopCommand kickCallback;
	
	public Watchdog(Log log, IoPinApi coproc, Timer timer, Channel sender){
		if(timer==null)
			this.timer = new Timer();
		else this.timer = timer;
		
		this.coproc = coproc;
		this.log = log;
		this.sender = sender;
		hardwareWatchdog = new Watchdog2();
		// Built once and reused as the request sent on every tick that is not overdue.
		kickCallback = new VersionRequest(this);
	}
	
	public void configure(final PropertyTable settings){
		setTimeout(settings.getIntForHash("wd.timeout".hashCode(), 120000));
		// The delay defaults to 10000 ms and is raised to at least 5000 ms.
		transitionDelay = settings.getIntForHash("wd.transition.delay".hashCode(), 10000);
		if(transitionDelay<5000){
			transitionDelay = 5000;
		}
	}	
	
	public synchronized void setTimeout(long wd){
		if(wd <= 0) throw new IllegalArgumentException("WD not > 0");
		this.timeout = (int)wd;
		
		applyConfig();
	}	
	
	public void applyConfig() {
		if(sender!=null){
			try{
			// The current config is read first so that the write keeps the operating mode,
			// peripherals and wakeup time, and only the watchdog time changes.
			CopOpmodeConfigRead cs = new CopOpmodeConfigRead();
			sender.send(cs);
			CopOpmodeConfigWrite cc = new CopOpmodeConfigWrite();
			cc.setOperatingMode(cs.getOperatingMode());
			cc.setPeripherals(cs.getPeripherals());
			cc.setWakeupTime(cs.getWakeupTime());
			// Integer division drops milliseconds, so a timeout of 1500 ms is sent as 1 second.
			cc.setWatchdogTime(timeout/1000);
			sender.send(cc);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public synchronized void start(){		
		/**
		 * Start the hardware watchdog and the periodic check timer.
		 */
		enabled = true;
		// With a timeout of 120000 this gives 360 seconds and a padding of max(3, 4) = 4; 360 is
		// above 300, so the hardware watchdog gets 300 seconds. Timeouts under 1000 ms give 0, and
		// the hardware watchdog is not started.
		int seconds = timeout/1000*3;
		int paddedSeconds = 3;
		if(seconds>0){
			paddedSeconds = Math.max(3,seconds/100+1);
			if(seconds<10 || seconds>300){
				seconds = 300;	
			}
			try {
				// stop sets this field to null, so a restart creates a fresh instance.
				if(hardwareWatchdog==null) hardwareWatchdog = new Watchdog2();
				hardwareWatchdog.start(seconds);				
				log.trace("WD2 started:"+seconds);
				hardwareWatchdog.kick();
			} catch (Throwable e) {
				e.printStackTrace();
			}			
		}
		if(checkTask!=null){
			checkTask.cancel();
		}
		
		checkTask = new CallBackIntTimerTask(this,0);		
		long startInterval = timeout/2;
		if(seconds>0){
			// For the 120000 example this is min(60000, 296000) = 60000 ms, so the check runs
			// every minute.
			startInterval = Math.min((timeout/2), (seconds-paddedSeconds)*1000);			
		}
		timer.schedule(checkTask, startInterval, startInterval);
		log.debug("[WD] Start interval:"+timeout);
		// The first reset can happen only after timeout plus transitionDelay, for example 130 s
		// with the defaults.
		lastCheck = System.currentTimeMillis()+this.timeout;		
	}			
	
	public synchronized void stop() {
		/**
		 * Stop the hardware watchdog and the periodic check timer.
		 */
		try{
			if(hardwareWatchdog!=null){			
				// stop sets the field to null after disabling it, so execute stops kicking it.
				hardwareWatchdog.start(0);	// disable
				hardwareWatchdog = null;
				log.trace("WD2 stopped");
			}			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try{
			// lastCheck is pushed ahead so that a later start or a stray tick does not find it
			// overdue.
			lastCheck = System.currentTimeMillis() + this.timeout;			
		}catch (Exception e) {
		}
		
		if(checkTask!=null){
			checkTask.cancel();
			checkTask = null;
		}
		
		enabled = false;
	}

	public void recordCpuOk(){
		try{
			log.trace("WD CPU OK");
			lastCheck = System.currentTimeMillis() + this.timeout;
		}catch (Exception e) {		
			e.printStackTrace();
			log.error("WD CPU changed exception "+e);
		}
		
	}
    
	public void release(){
		stop();
		if(checkTask!=null){
			checkTask.cancel();
		}
		if(timer!=null){
			// A cancelled Timer rejects new tasks, so start cannot be used after release.
			timer.cancel();
		}
		if(log!=null){
			log.info("[WD] Released");
		}
	}	
	 
	/**
	 * Delay after an overdue check before the coprocessor is reset.
	 * @return transition delay in millis
	 */
	public int getTransitionDelay() {
		return transitionDelay;
	}
	
	/**
	 * Drives the reset pin for 200 ms, then releases it; errors are only logged.
	 */
	public void resetCoprocessor() {
		log.fatal("[WD] Reset COP");
		try{
			Thread.sleep(100);
		}catch (Exception e) {
		}
		try {
			// Drive the coprocessor reset pin
			Pin port = coproc.createPin(ProviderConfig.pinCoprocessorReset, 1, ProviderConfig.resetPinActive);			
			port.write(ProviderConfig.resetPinActive);
			Thread.sleep(200);
			// 1 - active gives the opposite level for a 0/1 pin value.
			port.write(1 - ProviderConfig.resetPinActive);
		} catch (Exception e) {
			log.debug("[WD] Coproc reset.", e);
		}				
	}	
	
	@Override
	public synchronized void execute(int trig) {
		log.trace("WD trig:"+trig);
		try {
			if(hardwareWatchdog!=null){
				hardwareWatchdog.kick();
				log.trace("WD2 kick "+trig);
			}				
		} catch (Throwable e) {
			e.printStackTrace();
			log.error("WD2 exception "+e);
		}
		try{
			// The check counts as overdue when now is at least lastCheck plus transitionDelay,
			// meaning no recordCpuOk has arrived within timeout plus delay.
			if(lastCheck <= (System.currentTimeMillis() - transitionDelay) && enabled){					
				log.trace("WD set lastCheck to "+lastCheck);		
				resetCoprocessor();
				log.trace("WD RESET ");
				// Pushing lastCheck forward after a reset gives the coprocessor a full timeout
				// before the next reset.
				lastCheck = System.currentTimeMillis() + this.timeout;
			} else {
				// Not overdue yet: send the check request over the channel
				sender.send(kickCallback);
			}
		}catch (Exception e) {
			// Failures of the reset or the send, including a null sender, are only logged, and the
			// timer keeps running.
			log.debug("[WD] WD_CPU check err.", e);	
		}		
	}
	
}
