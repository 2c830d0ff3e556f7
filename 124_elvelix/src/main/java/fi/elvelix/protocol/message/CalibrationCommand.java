/*
 * Builds an outgoing calibration frame with header 0xA0. Each setter writes big-endian floats or
 * integers at fixed offsets and marks the field by OR-ing a bit into byte 1. The byte 47 checksum
 * covers bytes 9 to 46, and no other setter here writes those bytes.
 */
package fi.elvelix.protocol.message;

import fi.elvelix.atcommand.frame.Frame;

public final class CalibrationCommand
        extends Frame {

    /**
     * Static, so each new instance starts with the scale most recently set on any instance.
     */
    private static float scale = 1.0f;

    public CalibrationCommand() {
        super(0x37);
        setHeader(0xA0);
        setScale(scale);
    }

    /**
     * Writes the nine matrix values and a checksum over bytes 9..46 into byte 47.
     */
    public final void setMatrix(float[] array) {
        int idx = 9;
        for (int i = 0; i < 9; ++i) {
            int ch = Float.floatToIntBits(array[i]);
            data[idx++] = (byte) (ch >>> 24);
            data[idx++] = (byte) (ch >> 16);
            data[idx++] = (byte) (ch >> 8);
            data[idx++] = (byte) (ch);
        }
        data[1] |= 0x04; // Set presenza
        // The sum adds signed bytes, but only its low 8 bits are kept, so it matches an unsigned
        // sum; with all 38 bytes zero, byte 47 becomes 0xFF.
        int sum = 0;
        for (int i = 9; i < 47; ++i) {
            sum += data[i];
        }
        sum += 0xFF;
        data[47] = (byte) sum;
    }

    public final void setMode(int mode) {
        data[2] = (byte) (mode & 0xF);
        data[1] |= 2;
    }

    public final void setChannel(int channel) {
        // Writes the whole byte, which clears bit 0x20 that setThreshold may have set, so call
        // this before setThreshold.
        data[4] = (byte) (channel);
        data[1] |= 1;
    }

    public final void setScale(float scale) {
        CalibrationCommand.scale = scale;
        int ch = Float.floatToIntBits(scale);
        data[5] = (byte) (ch >>> 24);
        data[6] = (byte) (ch >> 16);
        data[7] = (byte) (ch >> 8);
        data[8] = (byte) (ch);
    }

    public final void setPeriod(int period) {
        data[49] = (byte) (period >> 8);
        data[50] = (byte) (period);
        data[1] |= 0x20 | 0x01;
    }

    public final void setThreshold(float threshold) {
        int ch = Float.floatToIntBits(threshold);
        data[51] = (byte) (ch >>> 24);
        data[52] = (byte) (ch >> 16);
        data[53] = (byte) (ch >> 8);
        data[54] = (byte) (ch);
        data[1] |= 0x80;

        if (threshold != 0.0f) {
            data[4] |= 0x20;        // Imposta bit
        } else {
            data[4] &= ~0x20;       // Rado bit
        }
    }
}
