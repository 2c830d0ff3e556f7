package com.galsatia.io;

/**
 * This interface is used to pass BearerControl events. It should be
 * implemented by every user of this class.<br>
 * <p>
 * <b>Note:</b><br>
 * the newState corresponds to the <code>static int</code> values defined in
 * {@link BearerControlStates}
 */
public interface BearerControlListener extends BearerControlStates {
	
	/**
	 * This method will be called, if you change the state of an IP interface
	 * 
	 * @param newState
	 *            of the IP interface
	 */
	public void stateChanged(int newState);

}
