package fi.elvelix.modem.command;

import fi.elvelix.cop.Payload2;

/**
 * Payload with a count that validates itself, reporting through a Notifier.
 */
public interface Checkable extends Payload2 {
   public int getValue();
   public boolean matches(Notifier notifier); 
}
