package fi.elvelix.aseries.system.io;

import fi.elvelix.a1.system.io.IGpio;

import java.io.IOException;

/**
 * Access to the modem's GPIO pins, kept by index in a shared table.
 */
public interface IModemPins
{
    /**
     * Initializes the pins.
     * @throws IOException
     */
    void initialize() throws IOException;

    /**
     * Creates and returns a new GPIO.
     * @param pinIndex  Pin index.
     * @param direction Pin's direction (in or out).
     * @param state     Pin's initial state.
     * @return The new GPIO.
     * @throws IOException
     */
    IGpio getNewTc65Gpio(int pinIndex, int direction, int state) throws IOException;

    /**
	 * Gives us a reference to a previously created GPIO.
	 * @param id Id of the GPIO.
	 * @return IGpio.
	 */
	IGpio getTc65Gpio(int id);

    /**
     * Sets the state of internal battery charging.
     * @param on Inverted earlier/legacy charge status
     * @throws IOException
     */
    void setIntBattCharging(boolean on) throws IOException;

    /**
     * Sets GPIO pin state.
     * @param pinIndex  Index of pin to set.
     * @param high      True to set pin high, false to set pin low.
     * @throws IOException
     */
    void setGpioPin(int pinIndex, boolean high) throws IOException;

    /**
     * Releases the IN & OUT Ports.
     * @param release
     */
    void release(boolean release);
}
