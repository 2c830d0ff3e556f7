package fi.elvelix.cop;

import fi.elvelix.a1.system.cop.ICopCommand;

/**
 * A command the coprocessor driver sends: its buffer goes out and the reply is parsed back in.
 */
public interface CopCommand extends ICopCommand {
}
