/*
 * Wraps a received status frame. replaceData adopts the array and packs bytes 10, 2 and 3 into a
 * flags word. hasFlags, hasAnyFlag and clearFlag test and clear that word without touching the
 * bytes, while the other getters decode the bytes directly.
 */
package fi.elvelix.protocol.message;

import fi.elvelix.accelerometer.SampleData;
import fi.elvelix.accelerometer.SamplePacket;
import fi.elvelix.atcommand.frame.Frame;

public final class StatusMessage
        extends Frame
        implements RecordSource, Versioned {

    private int flags;

    public StatusMessage() {
        setData(new byte[0x3B]);
        setHeader(0x1);
    }

    /**
     * Builds the flags from bytes 10, 2 and 3 of the new data.
     */
    public final void replaceData(byte[] rep) {
        flags = 0;
        data = rep;
        flags |= data[10] & 0xFF;
        flags <<= 8;
        flags |= data[2] & 0xFF;
        flags <<= 8;
        // Example: bytes 10, 2 and 3 holding 0x01, 0x80 and 0x04 give flags 0x018004.
        flags |= data[3] & 0xFF;

        setHeader(0x1);
    }

    public final boolean isAlert(int time) {
        if ((data[6] & 0x80) == 0x80) {
            return true;
        }
        return false;
    }

    public final boolean hasFlags(int flag) {
        if ((this.flags & flag) == flag) {
            return true;
        }
        return false;
    }

    public final boolean isLocked(int idx) {
        // The argument is not used; bit 0x40 of the counter is bit 6 of byte 5.
        if ((this.getCounter() & 0x40) == 0x40) {
            return true;
        } else {
            return false;
        }
    }

    public final SampleData getRecord() {
        // A new packet is built on each call, with the sample count taken from the low two bits of
        // byte 5.
        SamplePacket sample = new SamplePacket();
        sample.setBuffer(data, 11);
        sample.setSampleCount(data[5] & 0x03);
        if ((data[8] & 0x10) != 0) {
            sample.setSamples(((data[8] & 0x20) != 0), null);
        }
        return sample;
    }

    public final boolean hasAnyFlag() {
        if (flags != 0) {
            return true;
        }
        return false;
    }

    /**
     * Clears the given flags.
     * @return true if any of them was set
     */
    public final boolean clearFlag(long mask) {
        boolean succeeded = (flags & mask) != 0;
        flags &= ~mask;
        return succeeded;
    }

    public final int getType() {
        return (data[5] & 0x03);
    }

    public final int getBandBits() {
        // Bits 2-3 of byte 4 land in bits 10-11 of the result; getLowBits does the same for bits
        // 0-1 into bits 8-9.
        return (data[4] << 8) & 0xC00;
    }

    public final int getLowBits() {
        return (data[4] << 8) & 0x300;
    }

    public final long getCounter() {
        // Assembled as an int before widening, so a byte 8 of 0x80 or more gives a negative long.
        return ((data[8] & 0xFF) << 24) | ((data[9] & 0xFF) << 16) | ((data[4] & 0xFF) << 8) | (data[5] & 0xFF);
    }

    public final long getExtra() {
        return 0L;
    }

    public final int getFlags() {
        return flags;
    }
}
