/*
 * Builds a level frame in which flag bit 0x02 of byte 1 tells whether byte 5 carries a level.
 */
package fi.elvelix.protocol.message;

import fi.elvelix.atcommand.frame.Frame;

public final class LevelCommand
        extends Frame {

    public LevelCommand() {
        super(0x48, 6);
    }

    /**
     * A negative level clears the level flag.
     */
    public final void setLevel(int level) {
        if (level < 0) {
            data[1] &= ~0x02; // Rado
            data[5] = 0;
        } else {
            data[1] |= 2; // Pone
            // Only the low 8 bits are kept, so 256 is sent as 0.
            data[5] = (byte) level;
        }
    }

    /**
     * Empty, so received bytes are dropped and the buffer is left as it was.
     */
    public final void replaceData(byte[] rep) {
    }
}
