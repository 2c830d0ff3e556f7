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
	 * Implementations such as AbstractCanPort stop polling here.
	 */
	void onTimeout(int timeout);

	/**
	 * Reads incoming frames
	 * @throws IOException
	 */
	CanFrame[] readFrames() throws IOException;
}
