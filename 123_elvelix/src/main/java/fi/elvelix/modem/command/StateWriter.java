package fi.elvelix.modem.command;

import fi.elvelix.cop.Payload2;

/**
 * Payload that sets or clears a state per index or as a whole.
 */
public interface StateWriter extends Payload2 {
    void setPulseMode(int index,int mode);
    void setRefLevel(int level);    
    void setHysteresis(int level);
}
