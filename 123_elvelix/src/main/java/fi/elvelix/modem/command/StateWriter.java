package fi.elvelix.modem.command;

import fi.elvelix.cop.CopCommand;

/**
 * Payload that sets a mode per index, the reference level and the hysteresis.
 */
public interface StateWriter extends CopCommand {
    void setPulseMode(int index,int mode);
    void setRefLevel(int level);    
    void setHysteresis(int level);
}
