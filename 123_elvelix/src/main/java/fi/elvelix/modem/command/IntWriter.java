package fi.elvelix.modem.command;

import fi.elvelix.cop.Payload2;

/**
 * Payload that accepts a single int value to write.
 */
public interface IntWriter extends Payload2 {
    void setValue(int v);
}
