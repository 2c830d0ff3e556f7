package fi.elvelix.protocol.message;

import fi.elvelix.atcommand.frame.Frame;

public class TimingConfig extends Frame {

    public TimingConfig() {
        super(0x47, 25);
    }

    public final int getPhase() {
        // Bits 4 and 5 of byte 2, giving 0 to 3.
        return (((int) data[2]) & 0x30) >> 4;
    }

    public final int getExtendedMode() {
        // Byte 24 is read only when errorCount is above 11; otherwise 0 is returned.
        return errorCount <= 11 ? 0 : (data[24] & 0x0F);
    }

    public final int getRetryCount() {
        return data[3] & 0xFF;
    }

    public TimingConfig(int chain) {
        super(0x1D);
        setHeader(0x90);
        setAddress(chain);
    }

    /**
     * Stores chain + 1 in the low three bits of byte 1.
     */
    public void setAddress(int chain) {
        // The value is stored after adding one, so chain 7 becomes 8 and is masked to 0.
        chain++;
        data[1] = (byte) (chain & 7);
    }

    /**
     * Always stores 1; the argument is not used.
     */
    public void setReady(boolean ready) {
        data[2] = (byte) (0);
        data[2] = (byte) (1);
    }

    public void setChannel(int canale) {
        // Only the low 5 bits are kept, giving 0 to 31.
        data[3] = (byte) (canale & 31);
    }

    public void setDivider(int divider) {
        data[4] = (byte) (divider & 31);
    }

    public void setWindow(int ms) {
        // Stored big-endian in 16 bits; higher bits are dropped, so 70000 is stored as 4464.
        data[5] = (byte) (ms >> 8);
        data[6] = (byte) (ms);
    }

    public void setOffset(int offset) {
        data[7] = (byte) (offset >> 8);
        data[8] = (byte) (offset);
    }

    /**
     * Writes a fixed value; the argument is not used.
     */
    public void setTimeoutA(long ms) {
        writeLong(9, 60000);
    }

    /**
     * Writes a fixed value; the argument is not used.
     */
    public void setTimeoutB(long ms) {
        writeLong(13, 200);
    }

    /**
     * Writes a fixed value; the argument is not used.
     */
    public void setTimeoutC(long ms) {
        writeLong(17, 200);
    }

    /**
     * Writes the low 32 bits of value big-endian at the given offset.
     */
    void writeLong(int off, long value) {
        // Four bytes are written from off to off+3, so off must leave that much room in data.
        data[off++] = (byte) (value >> 24 & 0xFF);
        data[off++] = (byte) (value >> 16 & 0xFF);
        data[off++] = (byte) (value >> 8 & 0xFF);
        data[off] = (byte) (value & 0xFF);
    }
}
