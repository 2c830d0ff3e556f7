package fi.elvelix.aseries.system.cop.interfaces;

/**
 * Each LED takes three bits: the lowest marks a change, the middle selects red and the highest
 * lights the LED.
 */
public interface ICopLedWrite {

    public final static int IOWRITE_LED_A_UNCHANGED = 0;
    /**
     * LED A uses bits 12 to 14, so green is 4096 | 16384 = 20480.
     */
    public final static int IOWRITE_LED_A_OFF = 4096;
    public final static int IOWRITE_LED_A_GREEN = 4096 | 16384;
    public final static int IOWRITE_LED_A_RED = 8192 | 16384;
    public final static int IOWRITE_LED_A_ORANGE = 4096 | 8192 | 16384;
    public final static int IOWRITE_LED_B_UNCHANGED = 0;
    /**
     * LED B uses bits 0 to 2, so orange is 1 | 2 | 4 = 7.
     */
    public final static int IOWRITE_LED_B_OFF = 1;
    public final static int IOWRITE_LED_B_GREEN = 1 | 4;
    public final static int IOWRITE_LED_B_RED = 2 | 4;
    public final static int IOWRITE_LED_B_ORANGE = 1 | 2 | 4;
    public final static int IOWRITE_LED_C_UNCHANGED = 0;
    /**
     * LED C uses bits 4 to 6 and LED D bits 8 to 10, so one value per LED can be ORed into a
     * single status.
     */
    public final static int IOWRITE_LED_C_OFF = 16;
    public final static int IOWRITE_LED_C_GREEN = 16 | 64;
    public final static int IOWRITE_LED_C_RED = 32 | 64;
    public final static int IOWRITE_LED_C_ORANGE = 16 | 32 | 64;
    public final static int IOWRITE_LED_D_UNCHANGED = 0;
    public final static int IOWRITE_LED_D_OFF = 256;
    public final static int IOWRITE_LED_D_GREEN = 256 | 1024;
    public final static int IOWRITE_LED_D_RED = 512 | 1024;
    public final static int IOWRITE_LED_D_ORANGE = 256 | 512 | 1024;

    /**
     * Set led status to be changed now.
     */
    public void setLedStatus(int status);

    /**
     * Get last known status of the led.
     */
    public int getLedStatus();

    /**
     * Set specified led status with times.
     *
     * @param led Led tag and color status.
     *
     * @param first The first time that the status is held.
     *
     * @param second Time in 1/100s after a state should be automatically changed
     * back to the previous.
     *
     * @param pattern The length of the led status pattern.
     */
    public void setLedWithTimes(int led, int first, int second, int pattern);
}
