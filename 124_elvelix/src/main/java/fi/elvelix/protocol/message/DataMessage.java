/*
 * Exposes a received I/O status frame through three reader interfaces, decoding counts, reference
 * level, hysteresis and per-slot settings from fixed bytes; getChannelCount and isPowBoost return
 * constants.
 */
package fi.elvelix.protocol.message;

import fi.elvelix.device.control.io.ports.CountReader;
import fi.elvelix.device.control.io.ports.IoConfigReader;
import fi.elvelix.device.control.io.ports.PinStatus;
import fi.elvelix.atcommand.frame.Frame;

public final class DataMessage
        extends Frame
        implements CountReader, IoConfigReader, PinStatus {

    public DataMessage() {
        super(0x29, 11);
    }

    public final int getCount() {
        return data[3] & 0xFF;
    }

    public final int getDinReferenceLevel() {
        return data[8] & 0xFF;
    }

    public final int getDinHysteresis() {
        return data[7] & 0xFF;
    }

    private int getStatusByte() {
        return data[2] & 0xFF;
    }

    public final int getStatus() {
        return data[4] & 0xFF;
    }

    public final int getCounter() {
        return data[9] & 0xFF;
    }

    public final int getTerm() {
        return data[10] & 0xFF;
    }

    /**
     * Two bits per slot in bytes 5 and 6, slot 1 in the lowest bits.
     */
    public final int getInputSetting(int slot) {
        // Byte 5 is the high byte, so slot 1 reads bits 0-1 of byte 6 and slot 5 reads bits 0-1 of
        // byte 5.
        int word = ((data[5] & 0xff) << 8) + (data[6] & 0xff);
        return (word >> (2 * (slot - 1))) & 3;
    }

    public final int getOutputSetting(int slot) {
        // Shift binds tighter than &, so this returns bit slot - 1 of byte 2; slot 1 gives bit 0.
        return getStatusByte() >> slot - 1 & 1;
    }

    public final int getChannelCount() {
        return 0;
    }

    public final boolean isPowBoost() {
        return false;
    }

    public final boolean isEnabledFlag() {
        if ((getStatusByte() & 0x40) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Two bits per pin in byte 4, pin 1 in the lowest bits.
     */
    public final int getPinState(int id) {
        // The byte is sign-extended, but the mask keeps only the two selected bits; pin 4 reads
        // bits 6-7.
        return (data[4] >> ((id - 1) << 1)) & 0x03;
    }
}
