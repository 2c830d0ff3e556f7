package fi.elvelix.aseries.system.cop.interfaces;

import fi.elvelix.a1.system.cop.commands.ICopIo;

/**
 * Output status values are bit fields in separate positions, so one per output can be ORed into a
 * single status.
 */
public interface ICopIoWrite extends ICopIo{

    /**
     * Each output takes two bits: the lower marks a change and the higher sets active, so 0 leaves
     * it unchanged.
     */
    public final static int IOWRITE_OUT1_UNCHANGED = 0;
    public final static int IOWRITE_OUT1_INACTIVE = 2;
    public final static int IOWRITE_OUT1_ACTIVE = 3;
    public final static int IOWRITE_OUT2_UNCHANGED = 0;
    /**
     * OUT2 uses bits 3 and 2: 8 is inactive and 8 | 4 = 12 is active.
     */
    public final static int IOWRITE_OUT2_INACTIVE = 8;
    public final static int IOWRITE_OUT2_ACTIVE = 12;
    public final static int IOWRITE_OPT_DOUT1_UNCHANGED = 0;
    /**
     * Optional DOUT1 uses bits 5 and 4: 32 is inactive and 32 | 16 = 48 is active.
     */
    public final static int IOWRITE_OPT_DOUT1_INACTIVE = 32;
    public final static int IOWRITE_OPT_DOUT1_ACTIVE = 48;
    
    /**
     * To change status for outputs.
     */
    public void setOutputStatus(int status);

    /**
     * Returns a byte, so only the low eight bits of a status set by setOutputStatus survive.
     */
    public byte getOutputStatus();

    /**
     * Set the output status with times.
     *
     * @param stopTime1 Time in 1/100s it takes to come back from a new state.
     * @param stopTime2 Time in 1/100s after a state should be automatically changed
     * back to the previous.
     * @param pulseLength Length of the pulse in 1/100s, if mode variables are as pulse.
     */
    public void setOutWithTimes(int out, int stopTime1, int stopTime2, int pulseLength);

    
}
