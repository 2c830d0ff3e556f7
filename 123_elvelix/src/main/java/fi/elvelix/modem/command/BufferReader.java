package fi.elvelix.modem.command;

import fi.elvelix.cop.Payload2;

/**
 * Payload that returns a byte buffer and its size.
 */
public interface BufferReader extends  Payload2 {
    byte[] getSerialData();
    int getLength();
}
