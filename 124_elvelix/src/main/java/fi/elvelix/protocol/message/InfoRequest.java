/*
 * First phase of a two-phase read. The request selects block 0 to 2, and replaceData takes
 * version, length and count from the reply without keeping its bytes. getReadCommand turns those
 * values into the follow-up StringListMessage.
 */
package fi.elvelix.protocol.message;

import fi.elvelix.atcommand.frame.Frame;
import fi.elvelix.a1.system.cop.ICopV1Command;
import fi.elvelix.a1.system.cop.ICopV1TwoPhaseReadCommand;

public final class InfoRequest
        extends Frame
        implements ICopV1TwoPhaseReadCommand {

    private int version;
    private int length;
    private int value;

    /**
     * @param target block number, 0 to 2
     */
    public InfoRequest(int target) {
        super(0x06);
        setHeader(0x82);

        if ((target >= 0) && (target <= 2)) {
            data[1] = (byte) target;
        } else {
            throw new IllegalArgumentException("block invalid");
        }
    }

    public final void replaceData(byte[] rep) {
        version = rep[2] & 0xFF;
        length = (rep[3] & 0xFF) << 8;
        length += (rep[4] & 0xFF);
        if (length >= 0xFFFF) {
            length = 0;
        }
        value = rep[5] & 0xFF;
    }

    /**
     * @return a frame for reading the announced strings
     */
    public final ICopV1Command getReadCommand() {
        // Call this after replaceData, or all three values are 0; value becomes the string count,
        // and a length above 450 makes that constructor throw.
        return new StringListMessage(length, value, version);
    }
}
