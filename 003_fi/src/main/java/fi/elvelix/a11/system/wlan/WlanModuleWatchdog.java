/*
 * Background thread that keeps checking the AT link. About once a second it tests whether 10 s
 * have passed since the last kick, and if so sends a plain AT through the manager.
 * m_lastCommunicationTime starts at 0, so the first check fires at once. A failed check waits a
 * further 10 s, and release plus interrupt end the loop. After seven handleAtFail calls with no
 * kick between them, it starts the manager's reset thread and stops itself.
 */
package fi.elvelix.a11.system.wlan;

import java.io.IOException;

import org.apache.commons.logging.Log;

class WlanModuleWatchdog extends Thread
{
	private WlanModuleManager m_wlanModuleManager;
	private Log m_log;

	private static final int AT_CHECK_TIME_MS = 10 * 1000;

	private boolean m_run = false;
	private long m_lastCommunicationTime;
	private int m_atFailCounter = 0;

	WlanModuleWatchdog(WlanModuleManager wlanModuleManager, Log log)
	{
		m_wlanModuleManager = wlanModuleManager;
		m_log = log;
	}

	public void run()
	{
		m_run = true;

		while (m_run)
		{
			if (System.currentTimeMillis() > (m_lastCommunicationTime + AT_CHECK_TIME_MS))
			{
				try
				{
					m_log.debug("[WLAN] AT check...");
					m_wlanModuleManager.sendAt("AT");
					m_log.debug("[WLAN] AT check OK");
				}
				catch (IOException e)
				{
					e.printStackTrace();
					try
					{
						Thread.sleep(AT_CHECK_TIME_MS);
					}
					catch (InterruptedException ex)
					{
						// Not going to handle this
						break;
					}
				}
			}

			if (!m_run) break;

			// We can terminate here
        	try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
	}

	public void release()
	{
		m_run = false;
	}

	public void kick()
	{
		m_lastCommunicationTime = System.currentTimeMillis();
		m_atFailCounter = 0;

		m_log.trace("[WLAN] WD kick");
	}

	public void handleAtFail()
	{
		m_atFailCounter++;
		if (m_atFailCounter > 6)
		{
			// Too many AT failures, reset the module
			m_log.error("[WLAN] AT command timed out too many times, resetting module!");
			m_atFailCounter = 0;
			m_wlanModuleManager.startResetThread();
			release();
		}
	}
	
	public boolean isRunning() {
		return m_run;
	}
}
