package fi.elvelix.modem.command;

import fi.elvelix.cop.Payload2;

/**
 * Payload that yields a single int value.
 */
public interface ValueReader extends Payload2 {
    int getLevel();
}
