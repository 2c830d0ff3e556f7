/*
 * Builds a frame with header 0x40 whose setters each rewrite one bit group of byte 1.
 */
package fi.elvelix.protocol.message;

import fi.elvelix.atcommand.frame.Frame;

/**
 * The arguments of the setters are not used.
 */
public final class FlagCommand
        extends Frame {

    public FlagCommand() {
        super(0x02);
        setHeader(0x40);
    }

    public final void setPrimary(int program) {
        data[1] &= 0xFC;
        // Bits 0-1 become 01, and all other bits are kept.
        data[1] |= 1;
    }

    public final void setRate(int mode) {
        data[1] &= 0xF3;
        data[1] |= 4;
    }

    public final void clearFlagA(int mode) {
        data[1] &= 0xEF;
        // ORs in bit 4 of the byte it has just cleared, so the net effect is that bit 4 is
        // cleared.
        data[1] |= (data[1] & 0x10);
    }

    public final void clearFlagB(int mode) {
        data[1] &= 0xDF;
        data[1] |= (data[1] & 0x20);
    }
}
