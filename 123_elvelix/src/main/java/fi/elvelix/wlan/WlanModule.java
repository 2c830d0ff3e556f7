/*
 * Powers the WLAN module up and down through hardware pins and a COM0 serial link, and brings its
 * AT interface into a known state. hardReset first calls deinitialize, which stops the watchdog,
 * powers the module off and closes the reader, transport and port. It then re-powers the module,
 * wires a SerialTransport and ReaderThread to the manager, and checks the AT interface, retrying
 * failed attempts. The static LOCK serialises both paths, and events 58 and 59 announce the module
 * coming up and going down.
 */
package fi.elvelix.wlan;

import org.apache.commons.logging.Log;
import fi.elvelix.sysw.SyswManager;
import fi.elvelix.dispatch.Dispatcher;
import fi.elvelix.dispatch.Event;
import fi.elvelix.a.a.io.ProviderConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.CommConnection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class WlanModule
{
	
	/**
	 * Static, so all instances share it; hardReset re-enters it when it calls deinitialize and
	 * when it locks again, which Java monitors allow.
	 */
	private static final Object LOCK = new Object();
	
	private ReaderThread reader;
	
	private CommConnection comm;
			
	private InputStream inputStream;			
	private OutputStream outputStream;
						
	private Log logger;
			
	private SerialTransport atSender;
			
	private WlanModuleManager multiplexer;
					
	private String macAddress; 
		
   	private String firmwareVersion;
    
    private boolean opened = false;
    
	private volatile boolean initialized = false;
	
	private volatile boolean started = false;

	private volatile boolean busy = false;
	
	/**
	 * Raised at the start of deinitialize and cleared in its finally block; waitForAtResponse and
	 * the retry loop in hardReset read it to stop early.
	 */
	private volatile boolean cancelled = false;
    
	private SyswManager hardwarePins;
	
	private Dispatcher eventDispatcher;
	
	private WatchdogThread watchdog;
	
	public WlanModule(final WlanModuleManager multiplexer, Log logger,
			SyswManager pins, Dispatcher eventDispatcher)
	{
		super();
		this.multiplexer = multiplexer;

		this.logger = logger;
		
		this.hardwarePins = pins;
		
        this.eventDispatcher = eventDispatcher;
        
		// Only created here. A successful hardReset starts it, and deinitialize shuts it down and
		// nulls it, so hardReset builds a new one when needed.
		watchdog = new WatchdogThread(this.multiplexer,this.logger);	
	}
	
	private boolean deinitialize(boolean startDeepSleep)
    {
		cancelled = true;

		synchronized(LOCK)
		{
		try {
			logger.info("[WLAN] De-initializing WLAN module...");

			if(watchdog != null)
			{
				
				watchdog.shutdown();
				watchdog.interrupt();
				watchdog = null;
				logger.debug("[WLAN] WLAN module WD stopped");
			}
			
			// Only a module that finished initialising is disconnected and its limited AP stopped;
			// an IOException from either is ignored so that power-down goes on.
			if (initialized) {
				try {
					this.multiplexer.disconnect();
				} catch (IOException e) {
				}
				try {
					this.multiplexer.stopLimitedAp();
				} catch (IOException e) {
				}
			}
		
			// The manager gets its mode and deep-sleep commands while the serial link is still
			// open. Only after that are the mux switched and power removed, and the reader thread
			// and port closed.
			busy = true;
			multiplexer.setMode(0);
			multiplexer.enableDeepSleep();
			
			logger.debug("[WLAN] Setting MUX to COM1");
			this.hardwarePins.setAsc0Control(true);

			logger.debug("[WLAN] Setting WLAN_EN down");
			this.hardwarePins.setWlanEnable(false);
			
			
            try{
                if(reader != null)
                {
                    logger.debug("[WLAN] Stopping reader Thread");
                    reader.shutdown();
                    reader.join();
                    reader = null;
                }
            }catch (Exception e) {
                 logger.warn("[WLAN] Stopping reader Thread failed!");
            }
			
			try{
				if(atSender != null)
				{
					logger.debug("[WLAN] Releasing AT command sender");
					atSender.close();
					atSender = null;
				}
				if(comm != null)
				{
					inputStream = null;
					outputStream = null;
					logger.debug("[WLAN] Closing serial connection");
					comm.close();
					comm = null;
				}
	        }catch (Exception e) 
	        {
					logger.warn("[WLAN] Closing ASC0 connection failed!");
	        }
			logger.info("[WLAN] WLAN module de-initialized!");
		} 
		catch (Exception e)
		{
			logger.error("[WLAN] Failed to de-initialize WLAN module, " + e.getMessage());
			e.printStackTrace();
			// The finally block still runs on this path, so busy and cancelled are cleared and
			// event 59 is dispatched if the module had been initialised.
			return false;
		} 
		finally
		{
			busy = false;
			cancelled = false;
			
			if (initialized) 
			{
				initialized = false;
				logger.debug("[WLAN] Dispatching EVENT_TYPE_WLAN_MODULE_OFF!");
				this.eventDispatcher.dispatch(new Event(59));
			}
			
		}
		return true;
		}
	}
	
	
	/**
	 * Each of the four commands must answer with OK and no ERROR; otherwise an IOException is
	 * caught and false is returned. An InterruptedException from the wait still propagates.
	 */
	private boolean initAtInterface() throws InterruptedException 
    {
		
		logger.info("Initializing WLAN AT interface...");
		
		if(!waitForAtResponse())
		{
			logger.error("WLAN AT interface could not be initialized, no response from WLAN module!");
			return false;
		}
		
		String response;
		try 
		{
			response = multiplexer.sendAt("AT&R1");
			
			if(response.indexOf("OK") < 0 || response.indexOf("ERROR") >= 0) 
				throw new IOException("Init AT command error! Resp: "+response);
			
			response = multiplexer.sendAt("AT+BDATA=1");
			
			if(response.indexOf("OK") < 0 || response.indexOf("ERROR") >= 0) 
				throw new IOException("Init AT command error! Resp: "+response);
			
			response = multiplexer.sendAt("AT+VER=??");

			if(response.indexOf("OK") < 0 || response.indexOf("ERROR") >= 0) 
				throw new IOException("WLAN FW version query failed! Resp: "+response);
			
			// The version is the reply text before OK, trimmed, so a reply "1.0\r\nOK" gives
			// "1.0"; the MAC is taken the same way.
			firmwareVersion = response.substring(0, response.indexOf("OK")).trim();
			System.out.println("FW version: " + firmwareVersion);
			
			response = multiplexer.sendAt("AT+NMAC=?");

			if(response.indexOf("OK") < 0 || response.indexOf("ERROR") >= 0) 
				throw new IOException("WLAN MAC query failed! Resp: "+response);
			
			macAddress = response.substring(0, response.indexOf("OK")).trim();
			
			logger.info("[WLAN] Own MAC: "+ macAddress);
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		
		logger.info("WLAN AT interface initialized!");
		return true;
	}
    
    /**
     * Sends ATE0 up to three times and sleeps 500 ms after each failed try. An IOException counts
     * as a failed try, and cancelled is checked only after a reply that lacks OK.
     */
    private boolean waitForAtResponse() throws InterruptedException
	{
	
    	for(int i=0; i < 3; i++)
		{			
			try 
			{
				String response = multiplexer.sendAt("ATE0");
				if(response.indexOf("OK") >= 0)
				{
					return true;
				}		
				if(cancelled)
				{
					logger.error("Initialization of WLAN AT interface cancelled!");
					return false;
				}
			} 
			catch (IOException e) 
			{
			}
			Thread.sleep(500);
		}
		
		return false;
	}
    
    public final boolean isBusy() 
    {
		return busy;
	}
    
    public final boolean isInitialized() 
    {
		return initialized;
	}

	

	/**
	 * If the manager reports a connection, nothing is done. Otherwise the module is powered down,
	 * left off for 3 s and powered up again, all under LOCK.
	 */
	public final void hardReset() throws IOException {
		synchronized(LOCK)
		{
			logger.warn("[WLAN] Making a hard reset to module!");
			
            if(multiplexer.isConnected()) {
            	logger.warn("[WLAN] Already releasing, not going to make a hard reset to module!");
                return;
            }
		
			deinitialize(false);
			try{Thread.sleep(3000);}catch (InterruptedException e) {e.printStackTrace();}

			synchronized (LOCK) {
			busy = true;
			cancelled = false;	
			try
			{	
				if(!initialized) 
				{
					boolean success = false;
					int retryCount = 0;
					do
					{
						logger.info("[WLAN] Initializing WLAN module...");
						
						logger.debug("[WLAN] Setting MUX");
						// Power-up pin order is: mux control cleared (deinitialize sets it for
						// COM1), boot mode off, reset released, then WLAN_EN raised, all before
						// the port is opened.
						hardwarePins.setAsc0Control(false);
						
						logger.debug("[WLAN] Disabling WLAN bootmode enable");
						hardwarePins.setWlanBootmode(false);
						
						int confCode = ProviderConfig.gsm;
						
						logger.debug("[WLAN] Setting WLAN reset off");
						hardwarePins.resetWlan(false);
						logger.debug("[WLAN] Setting WLAN_EN up");
						hardwarePins.setWlanEnable(true);
						
						
						logger.debug("[WLAN] Opening COM0 port...");
						comm = (CommConnection)  Connector.open("comm:COM0;baudrate=921600;bitsperchar=8;parity=none;stopbits=1;autocts=off");
							
							
						logger.debug("[WLAN] Opening streams...");
						inputStream = ((InputConnection) comm).openInputStream();
						outputStream = ((OutputConnection) comm).openOutputStream();
																
						// Set serial connection for the multiplexer.
						atSender = new SerialTransport();
						atSender.open(inputStream, outputStream, true);	
						multiplexer.setWriter(atSender);
						
						// start reader thread
						if(reader == null)
						{
							reader  = new ReaderThread(multiplexer, logger, inputStream);
							reader.start();
						}

	
						Thread.sleep(500);
	
						success = initAtInterface();
						
						if(!success)
						{
							logger.error("[WLAN] WLAN module initialization failed, de-initializing...");
							
							// De-initialize: switch MUX to COM1 and disable WLAN_EN
							deinitialize(false);
							
							// Trace: failed attempts 1 and 2 bring retryCount to 1 and 2, each
							// followed by a 5 s wait. A third failure makes it 3, which is above
							// 2, so the IOException ends the loop.
							retryCount++;
							if(retryCount > 2)
								throw new IOException("WLAN module AT interface could not be initialized!");
							else
							{
								logger.warn("[WLAN] Retrying module initialization...");
								Thread.sleep(5000); 
							}
						}
									
					} 
					while(!success && !cancelled);
					
					// On success the watchdog is recreated if deinitialize removed it and started
					// unless it is already running. Then initialized is set and event 58 is
					// dispatched.
					if(!cancelled)
					{
						if(watchdog == null)
							watchdog = new WatchdogThread(this.multiplexer,this.logger);
						
						if(!watchdog.isRunning())
						{
							watchdog.start();
							logger.debug("[WLAN] WLAN module WD started");
						}
						
						initialized = true;
						
						logger.info("[WLAN] WLAN module initialized!");
						eventDispatcher.dispatch(new Event(58));
					}
					else
						logger.warn("[WLAN] WLAN module initialization canceled!");
				}
				else
				{
					logger.info("[WLAN] WLAN module already initialized!");
				}
				
			}
			catch (Exception e) 
			{
				// Every failure, including the retry-limit exception and InterruptedException, is
				// rewrapped into one IOException.
				throw new IOException("[WLAN] Failed to initialize WLAN module! " + e);
			}
			finally
			{
				busy = false;
			}
	}// end syncronized
	}
}

	public final WatchdogThread getWatchdog(){
		return this.watchdog;
	}
}
