/*
 * Read-only view of a statistics reply: version and revision are single bytes, and packet count,
 * error count and uptime are 16-bit big-endian values at bytes 4, 6 and 8.
 */
package fi.elvelix.protocol.message;

import fi.elvelix.atcommand.frame.Frame;

public final class StatisticsMessage
        extends Frame {

    public StatisticsMessage() {
        super(0x37, 22);
    }

    public final int getVersion() {
        return data[2] & 0xFF;
    }

    public final int getRevision() {
        return data[3] & 0xFF;
    }

    public final int getPacketCount() {
        return ((data[4] & 0xFF) << 8) + (data[5] & 0xFF);
    }

    public final int getErrorCount() {
        return ((data[6] & 0xFF) << 8) + (data[7] & 0xFF);
    }

    public final int getUptime() {
        return ((data[8] & 0xFF) << 8) + (data[9] & 0xFF);
    }
}
