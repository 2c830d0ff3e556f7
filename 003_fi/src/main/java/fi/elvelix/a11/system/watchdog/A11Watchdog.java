/*
 * Keeps the system alive by kicking a local Watchdog2 timer and notifying the coprocessor on a
 * repeating timer, and pulses the coprocessor reset pin when no CPU-OK report arrives in time.
 * configure and setWdTimeout set the timeout and transition delay, and the timeout is also written
 * into the coprocessor's opmode configuration. start arms Watchdog2 and schedules a
 * CallBackIntTimerTask that calls execute on each tick. wdCpuStateChanged moves the deadline
 * lastCheckTime forward, and execute resets the coprocessor once that deadline is more than the
 * transition time in the past. stop disarms Watchdog2 and cancels the task, and release also
 * cancels the timer.
 */
package fi.elvelix.a11.system.watchdog;

import com.galsatia.misc.Watchdog2;

import fi.elvelix.a1.system.cop.ICopCommand;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.cop.commands.CopOpmodeConfigRead;
import fi.elvelix.a1.system.cop.commands.CopOpmodeConfigWrite;
import fi.elvelix.a1.system.io.IGpio;
import fi.elvelix.a1.system.utils.CallBackIntTimerTask;
import fi.elvelix.a1.system.utils.IExecuteInt;
import fi.elvelix.a1.system.utils.Platform;
import fi.elvelix.a1.system.utils.Properties;
import fi.elvelix.a1.system.watchdog.IWatchdog;
import fi.elvelix.a11.system.cop.CopV2Command;
import fi.elvelix.aseries.system.io.IModemPins;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;

public class A11Watchdog implements IWatchdog, IExecuteInt
{
	private final String WD = "[WD] ";
	protected Log m_log;
	private int m_wdTimeout = 120000;
	private int m_transitionTime = 11000;
	private IModemPins m_ioManager;
	private boolean m_started;
	private TimerTask m_stateChangeTask;
	private int m_failureCounter;
	private Timer m_timer;
	/**
	 * Deadline in epoch milliseconds; volatile because wdCpuStateChanged writes it without taking
	 * the object lock.
	 */
	private volatile long lastCheckTime;
	private Watchdog2 m_wd;
	private ICopDriver m_copDriver;

	/**
	 * Coprocessor command sent on every tick that does not reset; it carries no payload and
	 * ignores the response.
	 */
	private class WatchdogKick extends CopV2Command
	{
		public WatchdogKick()
		{
			super(0x103, 0);
		}

		protected byte[] createData()
		{
			return CopV2Command.NULL_DATA;
		}

		public void parseResponse(byte[] data) throws IOException
		{}
	}

	private ICopCommand WD_NOTIFY;

	public A11Watchdog(Log aLog, IModemPins ioManager, Timer timer, ICopDriver copDriver)
	{
		if (timer == null)
		{
			m_timer = new Timer();
		}
		else
		{
			m_timer = timer;
		}
		m_ioManager = ioManager;
		m_log = aLog;
		m_copDriver = copDriver;
		m_wd = new Watchdog2();
		WD_NOTIFY = new WatchdogKick();
	}

	public void configure(Properties config)
	{
		setWdTimeout(config.getPropertyAsIntWithHash("wd.timeout".hashCode(), 120000));

		m_transitionTime = config.getPropertyAsIntWithHash("wd.transition.delay".hashCode(), 10000);
		if (m_transitionTime < 5000)
		{
			m_transitionTime = 5000;
		}

	}

	public void initialize() throws IOException
	{}

	public synchronized void start()
	{
		m_started = true;

		// Converts to whole seconds and triples the result. With the default 120000 ms this gives
		// 360 s, so margin becomes max(3, 4) = 4, and 360 is then clamped to 300.
		int wd2Timeout = m_wdTimeout / 1000 * 3;
		int margin = 3;
		if (wd2Timeout > 0)
		{
			margin = Math.max(margin, wd2Timeout / 100 + 1);
			if (wd2Timeout < 10 || wd2Timeout > 300)
			{
				wd2Timeout = 300;
			}
			try
			{
				if (m_wd == null)
				{
					m_wd = new Watchdog2();
				}
				m_wd.start(wd2Timeout);
				m_log.trace("WD2 started:" + wd2Timeout);
				// kick immediatelly the first time
				m_wd.kick();
			} catch (Throwable e)
			{
				e.printStackTrace();
			}
		}

		if (m_stateChangeTask != null)
		{
			m_stateChangeTask.cancel();
		}
		m_stateChangeTask = new CallBackIntTimerTask(this, 0);
		long interval = m_wdTimeout / 2;
		if (wd2Timeout > 0)
		{
			// Keeps each tick at least margin seconds before Watchdog2 expires. With the default
			// values this is min(60000, 296000) = 60000 ms.
			interval = Math.min(m_wdTimeout / 2, (wd2Timeout - margin) * 1000);
		}
		m_timer.schedule(m_stateChangeTask, interval, interval);
		m_log.debug(WD + "Start interval:" + m_wdTimeout);

		// Sets the deadline one full timeout ahead so the first tick cannot reset the coprocessor.
		lastCheckTime = System.currentTimeMillis() + m_wdTimeout;
	}

	public synchronized void stop()
	{
		try
		{
			if (m_wd != null)
			{
				// Starting Watchdog2 with 0 is how this class stops it; m_wd is then nulled, so a
				// later start() creates a new instance.
				m_wd.start(0);
				m_wd = null;
				m_log.trace("WD2 stopped");
			}
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
		try
		{
			lastCheckTime = System.currentTimeMillis() + m_wdTimeout;

		} catch (Exception e)
		{
		}
		
		if (m_stateChangeTask != null)
		{
			m_stateChangeTask.cancel();
			m_stateChangeTask = null;
		}

		m_started = false;
	}
	
	public boolean isRunning()
	{
		return m_started;
	}
	
	/**
	 * The state argument is ignored: any call clears the failure count and moves the deadline one
	 * timeout ahead.
	 */
	public void wdCpuStateChanged(int state)
	{
		m_failureCounter = 0;

		try
		{
			m_log.trace("WD CPU OK");

			lastCheckTime = System.currentTimeMillis() + m_wdTimeout;

		} catch (Exception e)
		{
			e.printStackTrace();
			m_log.error("WD CPU changed exception " + e);
		}
	}

	/**
	 * The timer is cancelled even if it was passed in by the caller, and a cancelled
	 * java.util.Timer cannot schedule again, so start() cannot run after release.
	 */
	public void release()
	{
		stop();

		if (m_stateChangeTask != null)
		{
			m_stateChangeTask.cancel();
		}

		if (m_timer != null)
		{
			m_timer.cancel();
		}

		if (m_log != null)
		{
			m_log.info(WD + "Released");
		}
	}

	public int getTransitionTime()
	{
		return m_transitionTime;
	}

	public void setTransitionTime(int m_transitionTime)
	{
		if (m_transitionTime < 5000)
		{
			m_transitionTime = 5000;
		}
		this.m_transitionTime = m_transitionTime;
	}

	public long getWdTimeout()
	{
		return m_wdTimeout;
	}

	/**
	 * Non-positive values are rejected and the value is truncated to int before it is forwarded to
	 * the coprocessor.
	 */
	public synchronized void setWdTimeout(long timeout)
	{
		if (timeout <= 0)
			throw new IllegalArgumentException("WD not > 0");

		m_wdTimeout = (int) timeout;
		setCoprocessorTimeout(m_wdTimeout);
	}

	/**
	 * Reads the current configuration first so that mode, peripherals and wakeup time are written
	 * back unchanged. Only the watchdog time changes, taken from m_wdTimeout in seconds (120000
	 * becomes 120). Errors are printed and swallowed.
	 */
	private void setCoprocessorTimeout(int interval)
	{
		if (m_copDriver != null)
		{
			try
			{
				CopOpmodeConfigRead conf = new CopOpmodeConfigRead();
				m_copDriver.sendCommand(conf);

				CopOpmodeConfigWrite confWrite = new CopOpmodeConfigWrite();
				confWrite.setOperatingMode(conf.getOperatingMode());
				confWrite.setPeripherals(conf.getPeripherals());
				confWrite.setWakeupTime(conf.getWakeupTime());
				confWrite.setWatchdogTime(m_wdTimeout / 1000);

				m_copDriver.sendCommand(confWrite);
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public void resetCop()
	{
		m_log.fatal(WD + "Reset COP");
		try
		{
			Thread.sleep(100);
		} catch (Exception e)
		{}

		try
		{
			// The coprocessor reset pin is driven active for 200 ms, then released.
			IGpio resetPin = m_ioManager.getNewTc65Gpio(Platform.PIN_COPROCESSOR_RESET, 1,
					Platform.RESET_PIN_ACTIVE);
			resetPin.setPinState(Platform.RESET_PIN_ACTIVE);
			Thread.sleep(200);
			resetPin.setPinState(1 - Platform.RESET_PIN_ACTIVE);
		} catch (Exception e)
		{
			m_log.error(WD + "Coproc reset.", e);
		}

	}

	public int getFailureCount()
	{
		return m_failureCounter;
	}

	/**
	 * Example: with a 120000 ms timeout and a 10000 ms transition time, and the last CPU-OK at
	 * t=0, the deadline is 120000. The first tick at or after t=130000 resets the coprocessor and
	 * sets a new deadline.
	 */
	public synchronized void execute(int code)
	{
		m_log.trace("WD trig:" + code);
		try
		{
			if (m_wd != null)
			{
				m_wd.kick();
				m_log.trace("WD2 kick " + code);
			}
		} catch (Throwable e)
		{
			e.printStackTrace();
			m_log.error("WD2 exception " + e);
		}

		try
		{
			if (lastCheckTime <= System.currentTimeMillis() - m_transitionTime && m_started)
			{
				m_log.trace("WD set lastCheck to " + lastCheckTime);
				resetCop();
				m_log.trace("WD RESET ");
				lastCheckTime = System.currentTimeMillis() + m_wdTimeout;
			}
			else
			{
				m_copDriver.sendCommand(WD_NOTIFY);
			}
		} catch (Exception e)
		{
			m_log.error(WD + "WD_CPU check err.", e);
		}

	}

	/**
	 * Always returns null.
	 */
	public String stateToString(int state)
	{
		return null;
	}
}
