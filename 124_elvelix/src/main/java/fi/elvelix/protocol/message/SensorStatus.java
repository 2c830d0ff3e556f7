package fi.elvelix.protocol.message;

import fi.elvelix.atcommand.frame.Frame;

public class SensorStatus extends Frame {

    public SensorStatus() {
        super(0xA1, 56);
    }

    public SensorStatus(int address) {
        setData(new byte[8]);
        setHeader(0x35);
        data[1] = (byte) address;
    }

    public void setEnabled(boolean enabled) {
        data[2] = enabled ? (byte) 0x01 : (byte) 0x00;
    }

    public void setActive(boolean poweredUp) {
        data[3] = poweredUp ? (byte) 0x01 : (byte) 0x00;
    }

    /**
     * Copies the configuration into the frame, starting at byte 4.
     */
    public void setConfig(byte[] config) {
        if (config.length > data.length - 4) {
            throw new IllegalArgumentException("Cfg too long");
        }
        System.arraycopy(config, 0, data, 4, config.length);
    }

    public final float getScale() {
        // Bytes 6 to 9 are read as a big-endian IEEE 754 float, the first byte taken as the most
        // significant; for example 3F 80 00 00 gives 1.0f.
        int ch = ((data[6] & 0xff) << 24) + ((data[7] & 0xff) << 16) + ((data[8] & 0xff) << 8) + (data[9] & 0xff);
        return Float.intBitsToFloat(ch);
    }

    /**
     * Unsigned 16-bit big-endian value from bytes 4 and 5; for example 0x01 0x2C gives 300.
     */
    public final int getLength() {
        return ((data[4] & 0xff) << 8) + (data[5] & 0xff);
    }

    /**
     * @return the nine matrix values, or null if the matrix flag is not set
     */
    public final float[] getCalibrationMatrix() {
        // Bit 0x04 of byte 2 marks whether the matrix is present; without it bytes 10 to 45 are
        // not read at all.
        if (0 != (0x04 & data[2])) {
            float array[] = new float[9];
            int idx = 10;
            for (int i = 0; i < 9; ++i) {
                // Each float takes four bytes, so nine values cover bytes 10 to 45 and the index
                // ends at 46.
                int ch = ((data[idx++] & 0xff) << 24) + ((data[idx++] & 0xff) << 16) + ((data[idx++] & 0xff) << 8) + (data[idx++] & 0xff);
                array[i] = Float.intBitsToFloat(ch);
            }
            return array;
        }
        return null;
    }

    /**
     * @return the raw matrix, 36 bytes, or null if the matrix flag is not set
     */
    public final byte[] getRawMatrix() {
        if (0 != (0x04 & data[2])) {
            byte array[] = new byte[36];
            // These are the same 36 bytes that getCalibrationMatrix decodes, left as raw bytes.
            System.arraycopy(data, 10, array, 0, array.length);
            return array;
        }
        return null;
    }

    /**
     * @return the period, or 0 if the period flag is not set
     */
    public final int getPeriod() {
        // The period is read only when bit 0x20 of byte 2 is set, so a stored period of 0 looks
        // the same as an absent one.
        if ((0x20 & data[2]) != 0) {
            return ((data[49] & 0xff) << 8) + (data[50] & 0xff);
        }
        return 0;
    }

    public final float getThreshold() {
        return Float.intBitsToFloat(((data[52] & 0xff) << 24) + ((data[53] & 0xff) << 16) + ((data[54] & 0xff) << 8) + (data[55] & 0xff));
    }
}
