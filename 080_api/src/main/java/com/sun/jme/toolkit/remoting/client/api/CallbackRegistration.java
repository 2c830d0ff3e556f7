package com.sun.jme.toolkit.remoting.client.api;

import java.io.Serializable;

/**
 * CallbackRegistration gets passed to the ObjectServerConnection on
 * registration of a callback to handle the details of the callback registration,
 * which are generally specific to a callback type.
 * 
 * @see  ObjectServerConnection#registerCallback(String, Class, Object, CallbackRegistration)
 *
 */
public interface CallbackRegistration<ListenerClass,ObservableClass> extends Serializable{
    /**
     * Attaches the listener to the observable source; this is specific to the callback type, and
     * any failure is thrown to the caller.
     */
    public void registerWith(ListenerClass listener, ObservableClass source)
        throws Exception;

	/**
	 * Reverses registerWith for the same listener and source.
	 */
	public void unregisterFrom(ListenerClass listener, ObservableClass source)
	    throws Exception;
}
