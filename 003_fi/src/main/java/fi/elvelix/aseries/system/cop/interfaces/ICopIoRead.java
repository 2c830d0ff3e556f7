package fi.elvelix.aseries.system.cop.interfaces;

import fi.elvelix.a1.system.cop.ICopCommand;
import fi.elvelix.a1.system.cop.commands.ICopIo;

/**
 * Read side of the IO status command, combining ICopIo with ICopCommand.
 */
public interface ICopIoRead extends ICopIo,ICopCommand{

    /**
     * Get the status of a specific input.
     */
    public boolean getInputStatus(int input);

    /**
     * Get the status of a specific output
     */
    public int getOutputStatus(int output);

    /**
     * Get the status of ignition.
     */
    public boolean getIgnStatus();

    /**
     * Get the number of transitions for a specific digital input.
     */
    public int getDinTransitions(int input);

    /**
     * Raw status bytes as carried in the message.
     */
    public byte[] getIoStatus();

    public int getNumberOfInputs();

    /**
     * @return false if this message doesn't contain data for led statuses.
     */
    public boolean containsLedStatus();

}
