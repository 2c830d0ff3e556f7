package fi.elvelix.modem.command;

import fi.elvelix.cop.CopCommand;

/**
 * Payload exposing the IO settings read: reference level, hysteresis, boost, input and output settings.
 */
public interface StatusReader extends CopCommand {
    public int getDinReferenceLevel();
    public int getDinHysteresis();
    public boolean isPowBoost();
    public int getInputSetting(int index);
    public int getOutputSetting(int index);
}
