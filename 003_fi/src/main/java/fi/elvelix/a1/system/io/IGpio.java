/*
 * Declares one GPIO pin: reading, writing and toggling its state, turning change polling on and
 * off, and a listener that is called with an integer identifier. The constants give the 0/1 values
 * used for direction and state.
 */
package fi.elvelix.a1.system.io;

import fi.elvelix.a1.system.utils.IExecuteInt;

import java.io.IOException;

public interface IGpio {

	public static final int GPIO_DIRECTION_INPUT = 0;
	public static final int GPIO_DIRECTION_OUTPUT = 1;

	public static final int GPIO_STATE_LOW = 0;
	public static final int GPIO_STATE_HIGH = 1;

	public int getPinState() throws IOException;
	public void setPinState(int state) throws IOException;
	/**
	 * Both implementations in this document return the state that was just written.
	 */
	public int invertPinState() throws IOException;

	public void activatePolling() throws IOException;
	public void suppressPolling() throws IOException;

	public int getDirection();
	public int getPinNr();
	public void closePin();
	public void setListener(IExecuteInt listener, int identifier);

}
