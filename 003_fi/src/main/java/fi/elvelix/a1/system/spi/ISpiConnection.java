package fi.elvelix.a1.system.spi;

import java.io.IOException;

import org.apache.commons.logging.Log;

public interface ISpiConnection{
	/** Send a command using SPI 
	 * 
	 * @param data the command to send
	 * @return the decoded answer
	 * @throws IOException if the connection fails
	 */
	abstract byte[] sendCmd(byte[] data) throws IOException;
	
	/**Close the connection to DIB
	 * 
	 */
	public abstract void close();

	/**Set log
	 * 
	 * @param log the log to use
	 */
	public abstract void setLog(Log log);

	/**
	 * Returns the counter value after incrementing; SpiController uses the counter to decide when
	 * to hand over the SPI line.
	 */
	public abstract int incrementQueueCounter();

	public abstract int decrementQueueCounter();
	
	public abstract int getQueueCounter();

	/**
	 * Time in milliseconds after which a waiting connection may take control even if the active
	 * one still has work queued.
	 */
	public abstract long getLatestTriggerTime();

	public abstract boolean pause();

	public abstract boolean resume();

	public abstract boolean getActive();

	/**
	 * Value written to the selector pin when this connection gets control.
	 */
	public abstract int getSpiSelection();

	/** sets the new offset value to encode/decode information
	 * 
	 * @param offsetValue the new offset value, 0 to have no offset
	 */
	public void setOffsetValue(int offsetValue);
	/**
	 * Number of zero bytes appended after the payload; see setOffsetValue.
	 */
	public int getOffset();
	public int getMaxDataSize();
	
}
