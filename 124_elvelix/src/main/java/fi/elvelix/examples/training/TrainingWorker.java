package fi.elvelix.examples.training;

import org.apache.commons.logging.Log;
import fi.elvelix.a1.system.event.SimpleEvent;
import fi.elvelix.a1.system.event.SingletonEventDispatcher;
import fi.elvelix.a1.b.a.codec.Encoder;
import fi.elvelix.a1.examples.sms.Sender;
import fi.elvelix.a1.examples.sms.SmsService;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.atcommand.session.AtCommandManager;
import fi.elvelix.file.store.NetworkMonitor;
import fi.elvelix.file.store.TimeSync;
import fi.elvelix.gpio.FrameData;
import fi.elvelix.protocol.message.DeviceInfo;
import fi.elvelix.protocol.message.StatusMessage;
import fi.elvelix.sysw.SyswController;

/**
 * Runnable that takes one status snapshot, encodes it and sends it through the SMS sender.
 */
public class TrainingWorker implements Runnable
{
	SyswController 	platform;
	ICopDriver 	transport;
	Log 			log;
	Encoder 		codec;
				
	Sender			sender;
	String			address;

	/**
	 * Milliseconds to sleep after one report; run does not loop, so it only delays thread exit.
	 */
	int pollInterval = 5000;
	
	public TrainingWorker()
	{
	}
	
	public void setLog(Log log)
	{
		this.log = log;
	}
	
	public void setPlatform(SyswController platform)
	{
		this.platform = platform;
	}
	
	public void setCodec(Encoder codec)
	{
		this.codec = codec;
	}
	
	public void setTransport(ICopDriver transport)
	{
		this.transport = transport;
	}		
	
	/**
	 * All four setters must be called first; otherwise this throws NullPointerException and sender
	 * stays unset.
	 */
	public void initialize()
	{
		if(transport != null && log != null && codec != null && platform != null)
		{
			// The transport is set inactive before monitoring and the SMS service are set up.
			transport.setDelay(false);
			
			// init network monitor
			NetworkMonitor monitor = new NetworkMonitor(platform.getAtChannel(), log);
			NetworkMonitor.setEventDispatcher(SingletonEventDispatcher.getInstance());
			monitor.startMonitoring();
			
			// create sysw oriented transport APIS
			sender = new SmsService(new AtCommandManager(log, false));
			
			// target address
			address = "";
			
		}
		else
		{
			System.out.println("ERROR, null param");

			throw new NullPointerException("null param in initialize");
		} 
	}	
	
	/**
	 * Runs once: one send, one encode, one post, then the thread ends.
	 */
	public void run()
	{
		StatusMessage message = new StatusMessage();
		
		try
		{
			// pass to module recorder to populate state data 
			transport.sendCommand(message);
			
			// create a single report element
			Object[] elements = new Object[12];
			
			// The encoder's slots: IMEI, position, AD values, I/O map, iButton, GPS status, time in
			// seconds, event and record id; what the status message does not hold stays empty.
			elements[0] = SyswController.imei;
			elements[1] = message.getRecord();				
			elements[2] = new FrameData[] {new FrameData(), new FrameData(), new FrameData(), new FrameData(), new FrameData(), new FrameData()};
			elements[3] = message.getBytes(6, 2);
			elements[4] = new DeviceInfo();
			elements[5] = new Integer(message.getType());
			elements[6] = new Long(TimeSync.now() / 1000);
			elements[7] = new SimpleEvent(0);
			elements[8] = new Integer(0xff);

			// create protocol buffer containing only the current state
			byte[] data = codec.encode(elements, 0xFFFF);

			// post to server
			sender.send(address, data);
						
			Thread.sleep(pollInterval);
		}
		catch(Exception ex)
		{
			log.error("exception in main loop:" + ex);
			
			// The new message is discarded as run returns right after.
			message = new StatusMessage();
		}
	}

}
