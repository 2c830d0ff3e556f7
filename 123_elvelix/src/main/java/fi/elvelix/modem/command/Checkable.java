package fi.elvelix.modem.command;

import fi.elvelix.cop.Payload2;

/**
 * Payload holding a value read back, and whether a Notifier's bytes match it.
 */
public interface Checkable extends Payload2 {
   public int getValue();
   public boolean matches(Notifier notifier); 
}
