/*
 * Watches the CPU through a deadline and, when it lapses, pulses a GPIO reset line on the
 * coprocessor. start() arms a secondary Watchdog2 and schedules execute() on the timer through a
 * CallBackIntTimerTask. Each execute() kicks Watchdog2 and then either sends kickCommand through
 * the coprocessor driver or resets the coprocessor. markCpuOk() pushes the shared volatile
 * lastKickTime one timeout ahead. configure() and setTimeout() should run before start(), because
 * start() derives its check interval from timeout.
 */
package fi.elvelix.a1.a.watchdog;

import com.galsatia.misc.Watchdog2;

import org.apache.commons.logging.Log;
import fi.elvelix.a1.system.cop.ICopCommand;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a11.device.watchdog.WatchdogMessage;
import fi.elvelix.file.store.ModemConfig;
import fi.elvelix.file.store.PropertyList;
import fi.elvelix.a1.system.utils.CallBackIntTimerTask;
import fi.elvelix.a1.system.utils.IExecuteInt;
import fi.elvelix.gpio.Pin;
import fi.elvelix.io.pins.PinAccess;
import fi.elvelix.protocol.message.ControlCommand;
import fi.elvelix.protocol.message.MeasurementMessage;

import java.util.Timer;
import java.util.TimerTask;

public class Watchdog implements IExecuteInt {
	public volatile long lastKickTime;

	public Timer timer;

	public TimerTask task;

	/**
	 * Timeout in milliseconds; setTimeout rejects zero or negative values.
	 */
	public int timeout = 120 * 1000;

	public ICopDriver copDriver;

	public ICopCommand kickCommand;

	public boolean enabled;

	/**
	 * Grace period in milliseconds past the deadline before a reset; configure never sets it below
	 * 5000.
	 */
	public int transitionDelay = 11 * 1000;

	public Log log;

	public Watchdog2 wd2;

	public PinAccess modemPins;

	public void configure(PropertyList config) {
		// Keys are looked up by the hash of the key string; setTimeout also sends the new value to
		// the coprocessor right away.
		setTimeout(config.getIntOrDefault("wd.timeout".hashCode(), 120 * 1000));  // ms
		transitionDelay = config.getIntOrDefault("wd.transition.delay".hashCode(), 10 * 1000); // ms
		if (transitionDelay < 5 * 1000) {
			transitionDelay = 5 * 1000;
		}
	}
	
	/**
	 * Calls start(0) on Watchdog2 and drops it, then moves the deadline ahead and cancels the
	 * task, so the timer stops calling execute. Clearing enabled keeps an execute that is already
	 * running from resetting.
	 */
	public synchronized void stopWatchdog() {
		try {
			if (wd2 != null) {
				wd2.start(0);
				wd2 = null;
				log.info("WD2 stopped");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			lastKickTime = System.currentTimeMillis() + timeout;
		} catch (Exception e) {
			// ignore
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		enabled = false;
	}

	

	public void markCpuOk() {
		try {
			log.info("WD CPU OK");
			// Each CPU report moves the deadline one timeout into the future; execute resets only
			// once that deadline is transitionDelay in the past.
			lastKickTime = System.currentTimeMillis() + timeout;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("WD CPU changed exception " + e);
		}
	}

	
	/**
	 * Cancelling a java.util.Timer drops all its scheduled tasks, and the timer cannot schedule
	 * again afterwards.
	 */
	public void release() {
		stopWatchdog();
		if (task != null) task.cancel();
		if (timer != null) timer.cancel();
		if (log != null) log.warn( "[WD] Released" );
	}
	
public int getTransitionDelay() {
	return transitionDelay;
}

	/**
	 * Sends the current timeout setting through the coprocessor driver.
	 */
	public void sendSettings() {
		if (copDriver != null) {
			try {
				MeasurementMessage m = new MeasurementMessage();
				this.copDriver.sendCommand(m);
				ControlCommand cmd = new ControlCommand();
				cmd.setMode(m.getChannel());
				cmd.setDuration(m.getValue());
				cmd.setTimestamp(m.getTimestamp());
				// The coprocessor receives the limit in whole seconds, for example 120000 ms
				// becomes 120.
				cmd.setLimit(timeout / 1000);
				copDriver.sendCommand(cmd);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/** Set current timeout and send it as a setting.
	 * @param timeout
	 *            the timeout to set, duration in milliseconds
	 */
	public synchronized void setTimeout(long timeout) {
		if (timeout <= 0) {
			throw new IllegalArgumentException("WD not > 0");
		}
		this.timeout = (int) timeout;
		int oldTO = this.timeout;
		sendSettings();
	}

	public void resetCoprocessor() {
		log.trace("[WD] Reset COP");
		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}
		try {
			// The pin is driven active for 200 ms and then to the opposite level, 1 -
			// RESET_PIN_ACTIVE, which assumes levels of 0 and 1. Any failure is logged and not
			// rethrown.
			Pin pin = modemPins.createPin(ModemConfig.PIN_COPROCESSOR_RESET, 1, ModemConfig.RESET_PIN_ACTIVE);
			pin.write(ModemConfig.RESET_PIN_ACTIVE);
			Thread.sleep(200);
			pin.write(1 - ModemConfig.RESET_PIN_ACTIVE);
		} catch (Exception e) {
			log.error("[WD] Coproc reset.", e);
		}
	}

	/**
	 * Contructor
	 */
	public Watchdog(Log l, PinAccess modemPins, Timer timer, ICopDriver copDriver) {
		// A null timer makes the watchdog create its own Timer.
		if (timer == null) {
			this.timer = new Timer();
		} else {
			this.timer = timer;
		}
		this.modemPins = modemPins;
		this.log = l;
		this.copDriver = copDriver;
		wd2 = new Watchdog2();
		this.kickCommand = new WatchdogMessage(this);
	}
	
	/**
	 * Start this watchdog.
	 */
	public synchronized void start() {
		enabled = true;
		
		// secs is three times the timeout in seconds. For a 120000 ms timeout, secs is 360 and the
		// margin is max(3, 4) = 4. Because 360 is over 300, secs is clamped to 300, and the
		// interval is min(60000, 296000) = 60000 ms. For 20000 ms, secs is 60 and the interval is
		// min(10000, 57000) = 10000.
		int secs = this.timeout / 1000 * 3;
		int margin = 3;// 3 secs before the actual WD trig
		if (secs > 0) {
			margin = Math.max(3, secs / 100 + 1);
			if (secs < 10 || secs > 300) {
				secs = 300;
			}
			try {
				if( wd2==null ) wd2 =new Watchdog2();
				wd2.start(secs);
				log.info("WD2 started:"+secs);
				wd2.kick();
			} catch(Throwable t) {
				t.printStackTrace();
			}
		}
		if (task != null) {
			task.cancel();
		}
		// Tick value 0 is passed to execute on each run.
		this.task = new CallBackIntTimerTask(this, 0);
		// Check at half the rate until we approach the wd on MS side
		long interval = timeout / 2;
		if (secs > 0) {
			interval = (long) Math.min((timeout / 2), (secs - margin) * 1000);
		}
		timer.schedule(task, interval, interval);
		log.debug("[WD] Start interval:" + timeout);
		lastKickTime = System.currentTimeMillis() + timeout;
	}

	/* (non-Javadoc)
	 * @see fi.elvelix.file.store.IExecuteInt#execute(int)
	 */
	public synchronized void execute(int ticks) {
		log.info("WD trig:" + ticks);
		try {
			if(wd2!=null ) {
				wd2.kick();
				log.info("WD2 kick "+ticks);
			}
		} catch(Throwable t) {
			t.printStackTrace();
			log.error("WD2 exception "+t);
		}
		try {
			// The coprocessor is reset only while enabled and only after the deadline is
			// transitionDelay overdue; otherwise the kick command is sent as the periodic check.
			if (lastKickTime <= System.currentTimeMillis() - transitionDelay && enabled) {
				log.info("WD set lastCheck to " + lastKickTime);
				resetCoprocessor();
				log.info("WD RESET ");
				lastKickTime = System.currentTimeMillis() + timeout;
			} else {
				copDriver.sendCommand(kickCommand);
			}
		} catch (Exception e) {
			log.error("[WD] WD_CPU check err.", e);
		}
	}

}
