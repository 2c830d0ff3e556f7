/*
 * Decodes a sample frame. replaceData wraps the received bytes from offset 4 in a SamplePacket,
 * with the sample count taken from byte 3. When the record carries flag 0x02 it raises a
 * class-wide pending flag, which consumePending reads and clears.
 */
package fi.elvelix.protocol.message;

import fi.elvelix.accelerometer.SampleData;
import fi.elvelix.accelerometer.SamplePacket;
import fi.elvelix.atcommand.frame.Frame;

public final class ParsedMessage
        extends Frame
        implements Versioned {

    private int type;
    private SampleData record;
    /**
     * Static, so it is shared by all instances and set by whichever instance received the flagged
     * record.
     */
    private static boolean pending;

    public ParsedMessage(int type) {
        super(0x21);
        // The constructor argument is not used.
        this.type = 0;
        setHeader(0x34);
        setStatus(1, 0);
    }

    protected ParsedMessage() {
        type = 0;
    }

    public final void replaceData(byte[] rep) {
        type = rep[3];
        SamplePacket sample = new SamplePacket(rep, 4);
        sample.setSampleCount(type);

        record = sample;
        if (record.hasFlag(0x02)) {
            pending = true;
        }
    }

    /**
     * Returns whether a record with flag 0x02 arrived since the last call, and resets it.
     */
    public static final boolean consumePending() {
        boolean response = pending;
        pending = false;
        return response;
    }

    public final SampleData getRecord() {
        return record;
    }

    public final int getType() {
        return type;
    }
}
