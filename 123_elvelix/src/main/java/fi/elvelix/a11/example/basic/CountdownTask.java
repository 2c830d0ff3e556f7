/*
 * Runs a countdown on its own thread: it starts the shared SyswManager, gets its logger, then logs
 * a greeting and the count once a second. When the count runs out, the loop ends and the manager
 * release is called; stop() clears the volatile running flag, so the loop ends after its current
 * pause.
 */
package fi.elvelix.a11.example.basic;

import fi.elvelix.sysw.SyswManager;
import fi.elvelix.a11.example.StoppableTask;
import org.apache.commons.logging.Log;

public final class CountdownTask implements StoppableTask
{
	private SyswManager manager = null;
	
	private Log logger = null;
	
	private volatile boolean running = false;
	
	private int shutdownCounter = 15;
	
	public void run()
	{
		try
		{
			manager = SyswManager.getInstance();
			manager.start(true);
			
			logger = SyswManager.getLogManager().getLogger();
			
			running = true;
			while (running)
			{
				logger.info("Hello World!");
				logger.info("Shutdown counter: " + shutdownCounter + " seconds");
				// Post-decrement compares the old value, so the counts logged run 15 down to 0 and
				// the release happens on the sixteenth pass.
				if (shutdownCounter-- <= 0) {
					logger.info("Shutting down for 15 seconds");
					running = false;
					
					// Shut down for 15 seconds
					manager.release((byte) 1, 0, 15);
				}
				sleepOneSecond();
			}
		}
		catch (Exception e)
		{
			if (logger != null)
				logger.error("Unexpected exception: " + e.getMessage());
			else
				System.out.println("Unexpected exception: " + e.getMessage());
		}
	}


    /**
     * Pause for one second
     */
	private static void sleepOneSecond()
	{
		try
		{
			Thread.sleep(1000);
		}
		catch (InterruptedException ie)
		{
			Thread.currentThread().interrupt();
		}
	}

	public void stop()
	{
		running = false;
	}
}
