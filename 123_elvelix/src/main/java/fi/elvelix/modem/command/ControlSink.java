package fi.elvelix.modem.command;

import fi.elvelix.cop.CopCommand;

/**
 * Payload of IO settings to write: reference level, hysteresis, input and output settings, boost.
 */
public interface ControlSink extends CopCommand {
    void beginWrite();
    void setDinReferenceLevel(int level);
    void setDinHysteresis(int hysteresis);
    void setInputSetting(int index, int setting);
    void setOutputSetting(int index, int setting);
    void setPowBoost(boolean yes);
}
