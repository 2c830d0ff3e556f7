/*
 * Read-only view of a counter reply: getCounter reads from offset 2, and getFlag returns byte 6 as
 * 0 to 255.
 */
package fi.elvelix.protocol.message;

import fi.elvelix.atcommand.frame.Frame;

public final class CounterMessage
        extends Frame {

    public CounterMessage() {
        super(0x87, 7);
    }

    /**
     * @return counter value
     */
    public final long getCounter() {
        return readInt(2, data);
    }

    public final int getFlag() {
        return data[6] & 0xFF;
    }
}
