/*
 * Registers itself while being constructed, as a URC filter with the WLAN manager and as the
 * WlanLimitedAccessPointManager listener with the dispatcher.
 */
package fi.elvelix.wlan;

import org.apache.commons.logging.Log;
import fi.elvelix.dispatch.Dispatcher;
import fi.elvelix.dispatch.Listener;
import fi.elvelix.dispatch.Message;

public final class LimitedAccessPointListener implements Listener, Handle, CommandFilter
{
	private static final Object LOCK = new Object();
	
	private WlanModuleManager multiplexer;
	private Resettable listener;
	
	private boolean limited = false;	
	private volatile boolean active = false;
	private Dispatcher commandSource;
	private Log logger;
	
	/**
	 * The handle must be a WlanModuleManager, otherwise the cast throws ClassCastException before any
	 * registration takes place.
	 */
	LimitedAccessPointListener(Handle multiplexerHandel, Dispatcher commandSource, Log logger)
	{
		this.multiplexer = (WlanModuleManager) multiplexerHandel;
		multiplexer.addUrcFilter(this);
		this.commandSource = commandSource;
		this.commandSource.addListener("WlanLimitedAccessPointManager", this);
		this.logger = logger;
	}
	
	/**
	 * Turns down every URC string.
	 */
	public final boolean accepts(String urc) 
	{
		return false;
	}

	final void setListener(Resettable listener) 
	{
		this.listener = listener;
	}

	public final void onEvent(Message msg) 
	{
		switch(msg.getId())
		{	
		// 59 is the event WlanModule dispatches when it powers the module down; both 59 and 60
		// take the class-wide LOCK.
		case 59:
		case 60:
			synchronized (LOCK)
			{
				
			}	
		}
	}
}
