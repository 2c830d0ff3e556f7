/*
 * COP command whose reply carries serial data and its length.
 */
package fi.elvelix.modem.command;

import fi.elvelix.cop.CopCommand;

public interface BufferReader extends  CopCommand {
    byte[] getSerialData();
    int getLength();
}
