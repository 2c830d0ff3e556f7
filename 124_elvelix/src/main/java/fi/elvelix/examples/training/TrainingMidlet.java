package fi.elvelix.examples.training;

import org.apache.commons.logging.Log;
import fi.elvelix.a1.b.a.codec.StatusEncoder;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.protocol.message.ControlCommand;
import fi.elvelix.sysw.SyswController;
import fi.elvelix.a1.examples.sms.AbstractSender;

import javax.microedition.midlet.MIDlet;

/**
 * MIDlet that starts the platform module and runs one TrainingWorker on its own thread.
 */
public class TrainingMidlet extends MIDlet
{
	private SyswController platform;
	private ICopDriver transport;
	private Thread workerThread;
    private Log log;
	private TrainingWorker worker;
	
	public TrainingMidlet()
	{
	}
	
	/**
	 * Builds a ControlCommand that is never sent; only the release call reaches the platform.
	 */
	protected void destroyApp(boolean unconditional)
	{
		ControlCommand cmd = new ControlCommand();
		
		// set minimum off duration
		cmd.setDuration(32);
		
		// set shutdown mode
		cmd.setMode(24);
		
		cmd.setTimestamp(0L);
		
		// set current limit
		cmd.setLimit(900);
		
		platform.release((byte) 2, 34, 0);		
	}

	
	protected void pauseApp()
	{

	}

	
	protected void startApp()
	{
		try
		{
			System.out.println("Example Application");

			try
			{
				// init platform hw interface and start the module comm core
				platform = SyswController.getInstance();
				// Module start comes before getCopDriver and the logger lookup, which follow it in
				// this order.
				platform.startModule(true);

				// init transport for AT packet stream (to module comm core)
				transport = SyswController.getCopDriver();

				// init log subsystem and enable logging
				log = SyswController.getLogManager().asLogger();
				AbstractSender.setLogger(log);
				log.info("Elvelix A1 Example Application 2 Starting");

			}
			catch (Exception ex)
			{
				// If getInstance fails before the logger is set, log is still null here.
				log.error("Unhandled exception in main loop.", ex);
			}

			// create a worker thread 
			if (workerThread == null)
			{
				// The workerThread null check keeps a repeated startApp from starting a second
				// worker.
				worker = new TrainingWorker();

				worker.setTransport(transport);
				worker.setPlatform(platform);
				worker.setLog(log);
				worker.setCodec(new StatusEncoder());
				// initialize throws NullPointerException when any setter got null, so the worker
				// thread is then not started.
				worker.initialize();

				workerThread = new Thread(worker);
				workerThread.start();
			}
		}
		catch (Exception ex)
		{
			log.error("Unhandled exception in startApp().", ex);
		}
	}
}
