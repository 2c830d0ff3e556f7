/*
 * Parses a measurement reply into channel, 16-bit value, timestamp and interval fields; the
 * getters return these fields, which stay 0 until replaceData runs.
 */
package fi.elvelix.protocol.message;

import fi.elvelix.atcommand.frame.Frame;

public final class MeasurementMessage
        extends Frame {

    private int channel;
    private int value;
    private long timestamp;
    private int interval;

    public MeasurementMessage() {
        super(0x0B);
        setHeader(0x81);
    }

    public final void replaceData(byte[] rep) {
        channel = rep[2] & 0xFF;
        // Bytes 3 and 4 form the value big-endian, so 0x01, 0x2C gives 300.
        value = rep[3] & 0xFF;
        value <<= 8;
        value += rep[4] & 0xFF;
        timestamp = readInt(5, rep);
        //Interval
        interval = rep[9] & 0xFF;
        interval <<= 8;
        interval += rep[10] & 0xFF;
    }

    public final int getChannel() {
        return channel;
    }

    public final int getValue() {
        return value;
    }

    public final long getTimestamp() {
        return timestamp;
    }
}
