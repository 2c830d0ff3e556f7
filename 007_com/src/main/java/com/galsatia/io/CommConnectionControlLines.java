package com.galsatia.io;

import java.io.IOException;

import javax.microedition.io.CommConnection;

/**
 * The CommConnectionControlLines interface extends the CommConnection interface for special serial port functions.
 * Especially the control lines DTR, DCD, RING and DSR.
 **/

public interface CommConnectionControlLines extends CommConnection {

	/**
	 * Returns the state of the DTR line. DTR line is used for event indication or 
	 * as back channel of a USB virtual serial port.
	 * @see com.galsatia.io.CommConnectionControlLinesListener
	 * @return state DTR line
	 * @exception IOException If state can't be read due to system limitations
	 */
	public boolean getDTR() throws IOException;
	
	/**
	 * Sets the state of the RING line. RING line is used by output messages and data transfer 
	 * of a virtual serial port. Not available for all cellular plus processor modules or products.
	 * @param state state of RING line
	 * @exception IOException If state can't be set due to system limitations
	 */
	public void setRING(boolean state) throws IOException;
	
	/**
	 * Sets the state of the DCD line. DCD line is used by output messages and data transfer 
	 * of a virtual serial port. Not available for all cellular plus processor modules or products.
	 * @param state state of DCD line
	 * @exception IOException If state can't be set due to system limitations
	 */
	public void setDCD(boolean state) throws IOException;
	
	/**
	 * Sets the state of the DSR line. DSR line is used (only for USB virtual serial port) 
	 * to indicate if a terminal connected or not by the DTR line. Not available for all cellular plus processor modules/products.
	 * @param state state of DSR pin
	 * @exception IOException If state can't be set
	 */
	public void setDSR(boolean state) throws IOException;
	
	/**
	 * Adds a listener for control line related events.
	 * @param listener listener for control line related events
	 */
	public void addListener(CommConnectionControlLinesListener listener);

}
