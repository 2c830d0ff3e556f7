package fi.elvelix.modem.command;

import fi.elvelix.cop.CopCommand;

/**
 * Payload that yields a single int value.
 */
public interface ValueReader extends CopCommand {
    int getLevel();
}
