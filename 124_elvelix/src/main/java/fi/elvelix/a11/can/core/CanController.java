package fi.elvelix.a11.can.core;

import fi.elvelix.aseries.system.configure.IConfigurable;
import fi.elvelix.aseries.system.configure.IConfiguration;
import org.apache.commons.logging.Log;
import fi.elvelix.a11.device.cop.BlockHeader;
import fi.elvelix.a11.can.api.CanEndpoint;
import fi.elvelix.a11.commands.CanFrameCommand;
import fi.elvelix.a11.commands.ComparisonCommand;
import fi.elvelix.a11.commands.ConfigListCommand;
import fi.elvelix.a11.commands.DataReadCommand;
import fi.elvelix.a11.commands.DataWriteCommand;
import fi.elvelix.a11.commands.FlagsCommand;
import fi.elvelix.a11.commands.StatusQueryCommand;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.spi.CrcException;

import java.io.IOException;

/**
 * Talks to one CIF port: configuration, activation, reads and writes, with error counting and a
 * retry block time.
 */
public class CanController implements CanEndpoint, IConfigurable
{
	CanFactory factory;
	
	Log log;

	int portId;

	ICopDriver transport;

	IConfiguration conf;

	int errorCount;

	long blockedUntil;

	int lastErrorCode;

	boolean autoShutdown;

	boolean pwrUpDisable;

	/**
	 * Default baud rate used until configuration or resetBaudRate sets one.
	 */
	int baudRate = 250000;


	/**
	 * Configuration method to set port properties
	 * 
	 * @param conf
	 */
	public void configure(IConfiguration conf)
	{
		try
		{
			this.conf = conf;

			// read port configuration values from store
			String prop = getProperty(".activate");
			// The activate property is read but not applied here.
			boolean activate = "true".equals(prop);

			// user property reads
			prop = getProperty(".baudrate");

			// baud rate value was filed on config, get the value
			if(prop!=null)
			{
				baudRate = Integer.parseInt(prop);
			}

			autoShutdown = "true".equals(getProperty(".autoShutdown"));
			pwrUpDisable = "true".equals(getProperty(".pwrUpDisable"));
		}

		catch(Exception ex)
		{
			ex.printStackTrace();
			log.error("[CAN] configuration error:" + ex);
		}
	}


	/**
	 * Reset CAN CIF baud rate to 250000
	 * 
	 * @param portId
	 */
	public void resetBaudRate(int portId)
	{
		// reset value
		baudRate = 250000;

		// save to configuration
		setProperty(".baudrate", Integer.toString(250000));
	}


	public synchronized void write(CanProtocol protocol, CanTransport transport) throws IOException
	{
		// Fails at once while the error back-off time has not passed.
		if(blockedUntil>System.currentTimeMillis())
		{
			throw new IOException("PORT UNAVAILABLE UNTIL NEXT RETRY");
		}

		// retry write on failure
		executeWithRetry(new DataWriteCommand(portId, protocol,
				transport), " write ", protocol);
	}


	public synchronized void read(CanProtocol protocol, CanTransport transport) throws IOException
	{
		if(blockedUntil>System.currentTimeMillis())
		{
			throw new IOException("PORT UNAVAILABLE UNTIL NEXT RETRY");
		}

		DataReadCommand cmd = new DataReadCommand(portId, protocol,
				transport);

		try
		{
			this.transport.sendCommand(cmd);

			// successful read clears the retry block
			blockedUntil = 0L;
		}
		catch(CrcException ex)
		{
			handleFailure(ex, " read ", protocol);
		}
	}


	public void configureProtocol(CanProtocol protocol, boolean activate) throws IOException
	{
		CanFrameCommand cmd = new CanFrameCommand(portId, protocol);

		try
		{
			ComparisonCommand compCmd = new ComparisonCommand(portId,
					protocol.getVersion());

			transport.sendCommand(compCmd);

			// send configuration command only if differs
			if(!compCmd.matches(cmd))
			{
				transport.sendCommand(cmd);
			}
		}

		catch(CrcException ex)
		{
			handleFailure(ex, " protocol config ", protocol);
		}

		// activate the port if requested
		if(activate)
		{
			activate(true);
		}
	}


	public long getBlockedUntil()
	{
		return blockedUntil;
	}


	public int getPortId()
	{
		return portId;
	}


	public CanController(int portId, ICopDriver transport, Log log, CanEndpoint factory)
	{
		super();

		this.portId = portId;
		this.transport = transport;
		this.log = log;

		try
		{
			this.factory = (CanFactory)factory;
		}
		
		catch(Exception ex)
		{
			log.error("CAN factory typecast error, expected A11 Can factory");
		}
	}


	void setProperty(String name, String value)
	{
		if(conf!=null)
		{
			conf.setProperty("" + this.portId + name, value);
		}
	}


	String getProperty(String name)
	{
		if(conf!=null)
		{
			return conf.getProperty("" + this.portId + name);
		}
		else
		{
			return null;
		}
	}


	/**
	 * Activates the CAN interface with the configured baud rate and flags
	 * 
	 * @param activate
	 * @throws IOException
	 */
	public void activate(boolean activate) throws IOException
	{
		// The new settings are compared with the port status; an enabled port is switched off
		// before new values are sent.
		FlagsCommand cmd = factory.createActivateRequest(portId);

		cmd.setFlagOne(pwrUpDisable);
		cmd.setFlagTwo(autoShutdown);
		cmd.setValue(baudRate);
		cmd.setActive(true);

		try
		{
			StatusQueryCommand flagsCmd = new StatusQueryCommand(portId);

			transport.sendCommand(flagsCmd);

			if(!flagsCmd.matches(cmd))
			{
				// port is activated, deactivate first to change values
				if(flagsCmd.isEnabled())
				{
					FlagsCommand offCmd = factory.createActivateRequest(portId);
					offCmd.setActive(false);

					transport.sendCommand(offCmd);
				}

				transport.sendCommand(cmd);
			}

			cmd = null;

			// update property value
			setProperty(".activate", "true");

			if(conf!=null)
			{
				conf.store();
			}
		}

		catch(CrcException ex)
		{
			handleFailure(ex, " activate can ", null);
		}
	}


	/**
	 * Error code 10 tries recovery and counts errors; any other code is logged once per change and
	 * rethrown.
	 */
	void handleFailure(CrcException ex, String operation, CanProtocol protocol) throws IOException
	{
		switch(ex.getCrcExceptionCause())
		{
			case 10:
			{
				boolean rethrow = false;

				try
				{
					// get the latest status register
					if(protocol!=null)
					{
						readStatus(protocol);
					}

					// Flags are read only when a protocol is given; a protocol without frames
					// throws and the catch below swallows it.
					int portFlags = 0;
					if(protocol!=null)
					{
						CanFlags[] flags = protocol.getFrames();
						CanFlags last = flags[flags.length - 1];
						portFlags = last.flags;
					}

					// Bit 0x4 set waits 500 ms for the CIF to power down; if bit 0x1 is also
					// clear, the port is reactivated.
					if((portFlags & 4)!=0)
					{
						// duration used to wait for powering down CIF
						Thread.sleep(500L);

						if((portFlags & 1)==0)
						{
							activate(true);

							// delay to allow initialization
							Thread.sleep(10L);
						}
					}

					// error counter increments
					++errorCount;

					// After three errors the port is blocked by one second per error, capped at 60
					// s, e.g. 5 errors block 5000 ms.
					if(errorCount<=3)
					{
						// log that corrective action was taken
						log.warn("[CAN] Exception detected, actions taken:" + operation + ex.getCrcExceptionCause() + " "
								+ ex.toString());
					}

					else
					{
						// block the port for a while, growing with the error count
						blockedUntil = System.currentTimeMillis() + Math.min(errorCount * 1000, 60000);

						// pass exception to user once handling is done
						rethrow = true;
					}
				}

				catch(Exception ex2)
				{
					ex2.printStackTrace();
				}

				if(rethrow)
				{
					throw ex;
				}
			}
			break;

			default:
			{
				if(lastErrorCode!=ex.getCrcExceptionCause())
				{
					// print it to log
					log.error("[CAN] Exception detected, no action taken:" + operation + ex.getCrcExceptionCause()
							+ " " + ex.toString());

					lastErrorCode = ex.getCrcExceptionCause();
				}

				// pass exception THROUGH TO HANDLERS
				throw ex;
			}
		}
	}


	/**
	 * Up to four sends; success sets the counter to zero to end the loop.
	 */
	void executeWithRetry(BlockHeader command, String operation, CanProtocol protocol)
			throws IOException
	{
		int retryCount = 3;

		do
		{
			try
			{
				transport.sendCommand(command);

				// success, clear retry block and error counter
				blockedUntil = 0L;
				errorCount = 0;
				retryCount = 0;
			}
			catch(CrcException ex)
			{
				handleFailure(ex, operation, protocol);
			}
		} 
		while(retryCount-->0);
	}


	/**
	 * Reads the port status into the given protocol
	 * 	
	 * @param protocol
	 * @throws IOException
	 */
	public synchronized void readStatus(CanProtocol protocol) throws IOException
	{
		// The response is decoded into the given protocol.
		ConfigListCommand cmd = new ConfigListCommand(portId, protocol);

		// will decode response to parameter
		try
		{
			transport.sendCommand(cmd);
		}

		catch(CrcException ex)
		{
			handleFailure(ex, " protocol status read ", null);
		}
	}
}
