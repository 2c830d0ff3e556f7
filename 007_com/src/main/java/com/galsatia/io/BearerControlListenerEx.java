package com.galsatia.io;

/**
 * This interface is used to pass BearerControl events. It should be implemented
 * by every user of this class.
 * <p>
 * <b>Note:</b><br>
 * the newState corresponds to the <code>static int</code> values defined in
 * {@link BearerControlStates}
 */
public interface BearerControlListenerEx extends BearerControlStates {
	
	/**
	 * This method will be called, if you change the state of an IP interface
	 * 
	 * @param iface
	 *            name describing the connection
	 * @param newState
	 *            of the IP interface
	 * @param nwCid
	 *            networks own CID
	 */
	public void stateChanged(String iface, int newState,int nwCid);
}
