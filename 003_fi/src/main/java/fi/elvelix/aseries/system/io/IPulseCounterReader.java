package fi.elvelix.aseries.system.io;

import fi.elvelix.a1.system.cop.ICopDriver;

import java.io.IOException;

/**
 * Reads the coprocessor pulse counters for each channel. A driver must be set before
 * readAllCounters can talk to the coprocessor.
 */
public interface IPulseCounterReader
{

    /**
     * Sets if the counter should be updated from the coprocessor. IOManager sets
     * setCopDriver automatically when asking this object from IOManager throught
     * getPulseCounterReader method.
     * @param driver
     */
    public void setCopDriver(ICopDriver driver);

    /**
     * Returns the elapsed time since the previous read event.
     * @param channel
     * @return time in milliseconds
     */
    public long getElapsedTime(int channel);

    /**
     * Returns the highest value that the counter for the channel can have.
     * @param channel
     * @return
     */
    public long getMaxValues(int channel);

    /**
     * Return the value of the pulse counter for the channel.
     * @param channel
     * @return
     */
    public long getValue(int channel);

    /**
     * Sets the channel's counter to be restarted when it is read. After this is
     * set for a channel, its counter will be restarted when the reader is run or read.
     * @param channel
     */
    public void setRestart(int channel, boolean value);

    /**
     * By default CopReader reads the counters as set with constructor.
     * @throws IOException
     */
    public void readAllCounters() throws IOException;

}
