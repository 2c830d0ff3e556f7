package fi.elvelix.a11.can.core;

import fi.elvelix.aseries.system.configure.IConfiguration;
import org.apache.commons.logging.Log;
import fi.elvelix.a11.a.b.frame.CifSession;
import fi.elvelix.a11.can.api.CanEndpoint;
import fi.elvelix.a11.commands.FlagsCommand;
import fi.elvelix.a1.system.cop.ICopDriver;

/**
 * Creates and caches the two CAN controllers and builds CIF sessions over them.
 */
public final class CanFactory implements CanEndpoint
{
	private ICopDriver transport;

	private Log log;

	private CanController controllerOne;

	private CanController controllerTwo;

	private IConfiguration conf;

	public CanFactory(ICopDriver transport, Log log, IConfiguration conf)
	{
		super();

		this.transport = transport;
		this.log = log;
		this.conf = conf;
	}

	/**
	 * Only ports 1 and 2 exist; any other id returns null. Each controller is made once and, if a
	 * configuration is given, configured and registered.
	 */
	public final CanController getController(int portId)
	{
		if(portId==1)
		{
			if(controllerOne==null)
			{
				controllerOne = new CanController(portId, transport, log, this);

				if(conf!=null)
				{
					controllerOne.configure(conf);

					conf.addConfigurationTarget(controllerOne);
				}
			}

			return controllerOne;
		}

		else if(portId==2)
		{
			if(controllerTwo==null)
			{
				controllerTwo = new CanController(portId, transport, log, this);

				if(conf!=null)
				{
					controllerTwo.configure(conf);

					conf.addConfigurationTarget(controllerTwo);
				}
			}

			return controllerTwo;
		}

		return null;
	}

	/**
	 * Creates a Can port for using CAN CIF as normal message port
	 */
	public final CanBus createPort(int portId)
	{
		// An invalid portId passes a null controller to the session.
		CifSession session = new CifSession(getController(portId), log);
		
		if(conf!=null)
		{
			session.configure(conf);

			conf.addConfigurationTarget(session);
		}

		return session;
	}

	/**
	 * The same activate request for both activation and deactivation; the caller sets the active
	 * flag.
	 */
	public static FlagsCommand createActivateRequest(int portId)
	{
		return new FlagsCommand(portId);
	}
}
