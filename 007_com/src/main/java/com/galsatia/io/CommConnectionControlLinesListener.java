package com.galsatia.io;

/**
* Listener interface for CommConnectionControlLines interface.
**/

public interface CommConnectionControlLinesListener {
	
	/**
	 * Called after DTR input state changed.
	 * @param value New DTR value.
	 */
	public void DTRChanged(boolean value);

}
