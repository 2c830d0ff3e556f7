/*
 * COP status reply with per-index set flags, levels and status values, an active flag and raw
 * bytes.
 */
package fi.elvelix.modem.command;

import fi.elvelix.cop.CopCommand;

public interface ByteStatusReader extends CopCommand {

    public boolean isSet(int index);

    public int getStatus(int index);

    public boolean isActive();

    public int getLevel(int index);

    public byte[] getBytes();
    
    public int getLength();

}
