package fi.elvelix.modem.command;

import fi.elvelix.cop.CopCommand;

/**
 * Payload holding a value read back, and whether a Notifier's bytes match it.
 */
public interface Checkable extends CopCommand {
   public int getValue();
   public boolean matches(Notifier notifier); 
}
