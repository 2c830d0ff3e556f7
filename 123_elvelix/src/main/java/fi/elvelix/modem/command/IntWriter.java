/*
 * COP command carrying a single int value to write.
 */
package fi.elvelix.modem.command;

import fi.elvelix.cop.CopCommand;

public interface IntWriter extends CopCommand {
    void setValue(int v);
}
