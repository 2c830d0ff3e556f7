package fi.elvelix.a11.can.core;


import java.io.IOException;

/**
 * Operations of a CAN message port: config, activation, sending, exchange and frame reads.
 */
public interface CanBus
{
	/**
	 * Sets configuration flags
	 * @param flags
	 */
	void setConfigFlags(CanConfigFlags flags);
	
	/**
	 * Sets CIF activation state
	 * @param active
	 * @throws IOException
	 */
	void setActive(boolean active) throws IOException;
	
	/**
	 * Sends an element
	 * @param element
	 */
	void send(CanMessageElement element);
	
	void exchange(CanTransport transport) throws IOException;

	/**
	 * Sets the retry delay; implementations such as AbstractCanPort stop polling on a
	 * non-positive value.
	 */
	void onTimeout(int timeout);

	/**
	 * Reads incoming frames
	 * @throws IOException
	 */
	CanFrame[] readFrames() throws IOException;
}
