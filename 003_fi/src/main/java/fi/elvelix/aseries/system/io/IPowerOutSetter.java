package fi.elvelix.aseries.system.io;

import java.io.IOException;

/**
 * A class that encapsulates normal configuration reading and setting power output state in one
 * method to ensure atomicity.
 *
 *
 */
public interface IPowerOutSetter
{
    /**
     * Sets the state of power output. Sending power output state command requires reading of previous configuration, therefore
     * this method to ensure no other commands can be delivered to coprocessor via self-made synchronization.
     * @param state State of power output.
     * @throws IOException Serial communication error.
     */
    public void setPowerOutState(boolean state) throws IOException;

    /**
     * Enables or disables IO output 5 voltage boost.
     * Sending power output boost command requires reading of previous configuration,
     * therefore this method to ensure no other commands can be delivered to
     * coprocessor via self-made synchronization.
     * @param enabled True if boost is to be enabled, false if not.
     * @throws IOException Serial communication error.
     */
    public void setPowerOutBoost(boolean enabled) throws IOException;
}
