package com.galsatia.io;

/**
 * This interface is necessary to observe a InPort.
 *
 */

public interface InPortListener {
	
	/**
	 * Called after new input values occurred
	 * @param portValue Complete bit mask of all defined in ports.
	 */
	public void portValueChanged(int portValue);
	
}
