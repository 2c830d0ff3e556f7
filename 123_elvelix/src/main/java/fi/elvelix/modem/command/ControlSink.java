package fi.elvelix.modem.command;

import fi.elvelix.cop.Payload2;

/**
 * Payload that sets, clears or masks control bits and can be reset.
 */
public interface ControlSink extends Payload2 {
    void set(int index, int bit);
    void set(int value);
    void clear(int index);
    void update(int mask, int bits); 
    void setEnabled(boolean yes);
    void reset();
}
