package fi.elvelix.a1.system.utils;

import java.util.TimerTask;

/**
 * Calls back the given executor with its id.
 */
public class CallBackIntTimerTask extends TimerTask
{

	private IExecuteInt m_wd;
	private final int m_id; 
	
	public CallBackIntTimerTask(IExecuteInt wd, int id)
	{
		m_wd = wd;
		m_id = id;
	}

	/**
	 * Passes the stored id, so one executor can tell its timers apart.
	 */
	public void run()
	{
		m_wd.execute(m_id);
	}

}
