package fi.elvelix.modem.command;

import fi.elvelix.cop.Payload2;

/**
 * Payload exposing per-pin levels, per-index flags, a count and readiness.
 */
public interface StatusReader extends Payload2 {
    public int getDinReferenceLevel();
    public int getDinHysteresis();
    public boolean isPowBoost();
    public int getInputSetting(int index);
    public int getOutputSetting(int index);
}
