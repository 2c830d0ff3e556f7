package fi.elvelix.modem.command;

import fi.elvelix.cop.Payload2;

/**
 * Payload that carries a byte buffer to send.
 */
public interface BufferSender extends Payload2 {
    void setData(byte[] data);
}
