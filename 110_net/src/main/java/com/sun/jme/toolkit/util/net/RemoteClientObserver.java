package com.sun.jme.toolkit.util.net;

/**
 * This interface is implemented by the observers of client termination events.
 */
public interface RemoteClientObserver
{
	/**
	 * Notifies that a client was just terminated.
	 */
	public void clientTerminated();
}
