package fi.elvelix.modem.command;

import fi.elvelix.cop.Payload2;

/**
 * Payload giving a level per index together with the reference level and hysteresis.
 */
public interface LevelReader extends Payload2 {
    int getLevel(int index);
    int getRefLevel();
    int getHysteresis();
}
