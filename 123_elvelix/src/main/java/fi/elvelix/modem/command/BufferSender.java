/*
 * COP command that takes a byte array of data.
 */
package fi.elvelix.modem.command;

import fi.elvelix.cop.CopCommand;

public interface BufferSender extends CopCommand {
    void setData(byte[] data);
}
