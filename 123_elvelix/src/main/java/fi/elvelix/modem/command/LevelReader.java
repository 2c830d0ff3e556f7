package fi.elvelix.modem.command;

import fi.elvelix.cop.CopCommand;

/**
 * Payload giving a level per index together with the reference level and hysteresis.
 */
public interface LevelReader extends CopCommand {
    int getLevel(int index);
    int getRefLevel();
    int getHysteresis();
}
