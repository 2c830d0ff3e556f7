/*
 * Implements SampleData over a byte buffer that is not copied. Position, time and motion fields
 * are decoded on every call from fixed positions after offset. Sample count, packet number and
 * validity live in a separate flags int, and the nine sample shorts come from a byte array given
 * to setSamples. Nothing is cached, so setBuffer re-points every getter at another record.
 */
package fi.elvelix.accelerometer;

import fi.elvelix.a1.system.utils.MiscUtils;
import fi.elvelix.protocol.message.Versioned;

/**
 * Reads fields from a byte buffer at offset. Multi-byte fields go through MiscUtils.moveAndAdd. The
 * samples are nine big-endian shorts.
 */
public final class SamplePacket implements Versioned, SampleData {
    private byte[]       buffer;
    private byte         samples[] = new byte[9*2];
    private int          offset;
    /**
     * Bits 0-7 hold the sample count, bits 8-23 the packet number, bit 24 validity and bit 25
     * marks samples as set.
     */
    private int          flags = 0;

    public SamplePacket() {
        // A zeroed 48-byte buffer, so getters read zeros until setBuffer is called.
        this.buffer = new byte[48];
        this.offset = 0;
    }

    public SamplePacket(byte[] packet, int offset) {
        this.buffer = packet;
        this.offset = offset;
    }

    public final int getSpeed() {
        return MiscUtils.moveAndAdd(2,17+this.offset,this.buffer,true);
    }

    public final int getStatus() {
        // The status byte is returned sign-extended.
        return this.buffer[offset];
    }

    public final double getLatitude() {
        // The raw value is in millionths; e.g. 60123456 reads as 60.123456.
        return MiscUtils.moveAndAdd(4,1+this.offset,this.buffer,true) / 1000000.0;
    }

    public final double getLongitude() {
        return MiscUtils.moveAndAdd(4,5+this.offset,this.buffer,true) / 1000000.0;
    }

    public final int getSatelliteCount() {
        // Masking reads the byte as unsigned, 0..255.
        return this.buffer[19+this.offset] & 0xFF;
    }

    public final long getTimestamp() {
        // Masked to an unsigned 32-bit value, as are the north and east speeds.
        return MiscUtils.moveAndAdd(4,9+this.offset,this.buffer,false) & 0xFFFFFFFFL;
    }

    public final int getHeading() {
        return MiscUtils.moveAndAdd(2,13+this.offset,this.buffer,false);
    }

    public final int getAltitude() {
        return MiscUtils.moveAndAdd(2,15+this.offset,this.buffer,false);
    }

    public final void setBuffer(final byte[] buffer, final int offset) {
        this.buffer = buffer;
        this.offset = offset;
    }

    public final int hashCode() {
        // The decoded fields are summed as a double and truncated to int, so the hash changes
        // whenever the buffer contents do.
        return (int) (getTimestamp() + getSpeed() + flags + getAltitude() +
                getLatitude() + getLongitude() + getNorthSpeed() + getEastSpeed());
    }

    public final long getNorthSpeed() {
        return MiscUtils.moveAndAdd(4,21+this.offset,this.buffer,false) & 0xFFFFFFFFL;
    }

    public final long getEastSpeed() {
        return MiscUtils.moveAndAdd(4,25+this.offset,this.buffer,false) & 0xFFFFFFFFL;
    }

    public final int getPacketNumber() {
        return (flags >> 8) & 0xFFFF;
    }

    public final byte getFixType() {
        return this.buffer[20+this.offset];
    }

    public final boolean hasFlag(final int flag) {
        // True only when every bit of flag is set in the fix-type byte.
        return ((this.buffer[20+this.offset] & flag) == flag);
    }

    public final void setSampleCount(final int sc) {
        // Only the low byte holds the count; e.g. 300 is stored as 44.
        this.flags &= ~0x000000ff;
        this.flags |= sc & 0xff;
    }

    public final int getSampleCount() {
        return (flags & 0x000000ff);
    }

    public final void setSamples(final boolean calibrated, final byte[] samples) {
        // Bits are only ORed in, never cleared; calibrated samples also set the validity bit,
        // uncalibrated ones do not.
        flags |= ((calibrated) ? (0x03000000) : 0x02000000);
        this.samples = samples;
    }

    public final boolean isValid() {
        return ((flags & 0x01000000) > 0);
    }

    public final short[] getSamples() {
        // A new nine-element array on every call.
        short[] data = new short[9];
        int i;
        for(i = 0; i < 9; ++i) data[i] = getSample(i);
        return data;
    }

    public final short getSample(final int index) {
        try {
            final int pos = index << 1;
            // Big-endian, with the low byte masked against sign extension; bytes 0x01, 0x02 give
            // 258. An index past the array returns 0.
            return (short) (samples[pos] << 8 | (samples[pos+1] & 0xff));
        } catch(Exception e) {
            return 0;
        }
    }

    public final SampleData toSampleData() {
        return this;
    }
}
