package com.sun.jme.toolkit.util.net;

/**
 * This interface is implemented by the facility which controls the launch of a 
 * client application.
 */
public interface RemoteClientLauncher
{
	/**
	 * Registers an observer to be notified of client termination.
	 * 
	 * @param observer the observer to register.
	 */
	public void addObserver(RemoteClientObserver observer);
	
	/**
	 * Returns whether or not a client has been terminated.
	 * 
	 * @return true if the client has been terminated.
	 */
	public boolean isClientTerminated();
	
}
