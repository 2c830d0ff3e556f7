package fi.elvelix.modem.command;

import fi.elvelix.cop.Payload2;

/**
 * Payload that sets, clears or masks control bits and can be reset.
 */
public interface ControlSink extends Payload2 {
    void beginWrite();
    void setDinReferenceLevel(int level);
    void setDinHysteresis(int hysteresis);
    void setInputSetting(int index, int setting);
    void setOutputSetting(int index, int setting);
    void setPowBoost(boolean yes);
}
