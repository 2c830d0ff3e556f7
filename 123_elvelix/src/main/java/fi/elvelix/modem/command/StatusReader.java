package fi.elvelix.modem.command;

import fi.elvelix.cop.Payload2;

/**
 * Payload exposing per-pin levels, per-index flags, a count and readiness.
 */
public interface StatusReader extends Payload2 {

    public int size();

    public int level(int pin);

    public int flags(int index);

    public int count();

    public boolean isReady();
}
