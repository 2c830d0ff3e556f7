/*
 * Builds an outgoing control frame with header 0x80 whose setters place mode, duration, timestamp
 * and limit at fixed bytes.
 */
package fi.elvelix.protocol.message;

import fi.elvelix.atcommand.frame.Frame;

public final class ControlCommand extends Frame {

    public ControlCommand() {
        super(0x0A);
        setHeader(0x80);
    }

    public final void setMode(int primary) {
        data[1] = (byte) primary;
    }

    public final void setDuration(int minutes) {
        // Keeps the low 16 bits big-endian in bytes 2 and 3, so 300 minutes gives 0x01, 0x2C.
        data[3] = (byte) minutes;
        data[2] = (byte) (minutes >>> 8);
    }

    /**
     * Writes the low 32 bits big-endian into bytes 4 to 7.
     */
    public final void setTimestamp(long timestamp) {
        data[7] = (byte) (timestamp & 0xFF);
        data[6] = (byte) ((timestamp >>> 8) & 0xFF);
        data[5] = (byte) ((timestamp >>> 16) & 0xFF);
        data[4] = (byte) ((timestamp >>> 24) & 0xFF);
    }

    public final void setLimit(int limit) {
        // Only the low 16 bits are sent, big-endian.
        data[8] = (byte) (limit >>> 8);
        data[9] = (byte) limit;
    }
}
