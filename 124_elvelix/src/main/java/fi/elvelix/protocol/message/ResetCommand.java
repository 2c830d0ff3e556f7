/*
 * Builds a frame with header 0x45 whose setters write fixed bit patterns into bytes 1, 2, 4 and 5.
 */
package fi.elvelix.protocol.message;

import fi.elvelix.atcommand.frame.Frame;

/**
 * The setters write fixed values; their arguments are not used.
 */
public final class ResetCommand
        extends Frame {

    public ResetCommand() {
        super(8);
        setHeader(0x45);
    }

    public final void setMode(int primary) {
        data[1] &= 0xF0;
        // Keeps the high nibble, so with setSecondaryMode, called in either order, byte 1 becomes
        // 0x44.
        data[1] |= 4;
    }

    public final void setSecondaryMode(int mode) {
        data[1] &= 0x0F;
        data[1] |= 0x40;
    }

    public final void setOption(int length) {
        data[2] = 0x03;
    }

    public final void resetTiming(int timeout) {
        data[4] = (byte) 0x00;
        data[5] = (byte) 0xC8;
    }
}
