package fi.elvelix.a11.can.core;

import fi.elvelix.aseries.system.configure.IConfiguration;
import org.apache.commons.logging.Log;
import fi.elvelix.a11.can.api.CanEndpoint;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base for CAN ports: a polling thread calls readFrames and sleeps between polls by retryDelay or
 * the controller block time.
 */
public abstract class AbstractCanPort implements CanEndpoint, CanBus, Runnable
{
	public Log log;

	private Hashtable listeners;

	private boolean running;

	private Thread thread;

	private int retryDelay;

	public CanController controller;

	public CanConfigFlags configFlags;

	public IConfiguration conf;

	public AbstractCanPort(CanController controller, Log log)
	{
		super();

		this.controller = controller;
		this.log = log;
		this.listeners = new Hashtable();		
	}

	public final void setConfigFlags(CanConfigFlags configFlags)
	{
		this.configFlags = configFlags;
	}

	public abstract CanFrame[] readFrames() throws IOException;

	/**
	 * Polls for incoming messages until stopped
	 */
	public void run()
	{
		// mark thread as running	
		running = true;

		try
		{
			// poll for messages until closed
			for(; running;) pollOnce();
		}

		catch(Exception ex)
		{
			// destroy thread reference on exceptions
			thread = null;

			ex.printStackTrace();
		}
	}

	/**
	 * Called by data read to check if no errors have
	 * occurred and report them to the log
	 */
	public final synchronized void handleError(int errorFlags)
	{
		// ensure the communication buffers
		// are reset in case of serious error
		if(running && errorFlags!=3)
		{
			// When bit 0x2 is clear the CIF is reactivated to reset its buffers.
			if((errorFlags & 2) == 0)
			{
				try
				{
					setActive(true);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}

			if(log!=null)
			{
				// log message to display error type
				log.error("[FMS] CAN Read error detected:"+Integer.toString(errorFlags, 16));
				
				// Bit 0x10 marks a receive overflow.
				if ((errorFlags & 0x10) != 0)
				{
					log.warn("[CAN] Message overflow, data lost.");
				}
			}
		}
	}

	/**
	 * Sets the retry delay; a non-positive value stops polling
	 */
	public final void onTimeout(int timeout)
	{
		// set the retry delay
		this.retryDelay = timeout;

		if(retryDelay<=0)
		{
			// stop the port polling thread
			running = false;
		}
		else if(retryDelay < 200)
		{
			// minimum retry delay
			retryDelay = 1000;
		}
	}

	/**
	 * handles read, notifies listeners and delays to remove the
	 * CPU load
	 */
	private boolean pollOnce()
	{
		boolean busy = false;

		try
		{
			// lock for read
			synchronized(this)
			{
				// perform actual read
				CanFrame[] frames = readFrames();

				// if some messages were found
				if(frames!=null && frames.length>0)
				{
					Enumeration enumeration = listeners.elements();

					// we have activity and potential more in buffers
					busy = true;

					// notify listeners
					while(enumeration.hasMoreElements())
					{
						try
						{
							// Listeners are only enumerated here; no frame is passed to them.
							enumeration.nextElement();
						}

						catch(Exception ex)
						{
							ex.printStackTrace();
							
							System.out.println("CAN notify failure");
						}
					}
				}
			}
		}

		catch(Exception ex)
		{
			System.out.println("[CAN] poll exception:"+ex);

			ex.printStackTrace();
		}

		// go to conditional idle if no traffic
		try
		{						
			// get block until timer
			long blockUntil = controller.getBlockedUntil();			
			
			// Sleeps until the controller block ends, but at least retryDelay; a negative value
			// makes sleep throw IllegalArgumentException.
			Thread.sleep(Math.max(retryDelay, blockUntil-System.currentTimeMillis()));
		}

		catch (InterruptedException e)
		{
			// immediate normal operation if
			// something is found in comms
		}

		// True when frames were read, though run ignores the result.
		return busy;
	}

	/**
	 * Updates the activation state of connected
	 * CAN Controller Interface
	 */
	public abstract void setActive(boolean active) throws IOException;

	/**
	 * Toggles thread for asynchronous incoming CIF msg polling
	 * @param activate
	 */
	public final synchronized void setThreadActive(boolean activate, Runnable r)
	{
		if(activate)
		{
			// activate thread if needed
			if(retryDelay > 0 && thread==null)
			{
				thread = new Thread(r);
				thread.start();
			}
		}
		else
		{
			// set loop exit marker, remove thread ref
			running = false;

			// interrupt with error if thread is not yet started
			if(thread!=null)
			{
				try
				{
					thread.interrupt();

					thread = null;
				}

				catch(Exception ex)   //may have already ended by itself
				{
					ex.printStackTrace();
				}
			}
		}
	}
}
