package fi.elvelix.modem.command;

import fi.elvelix.cop.Payload2;

/**
 * Payload of per-index status bytes; Radio reads its raw bytes, levels and set flags.
 */
public interface ByteStatusReader extends Payload2 {

    public boolean isSet(int index);

    public int getStatus(int index);

    public boolean isActive();

    public int getLevel(int index);

    public byte[] getBytes();
    
    public int getLength();

}
