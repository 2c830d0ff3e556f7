package com.sun.impngemulator.mmio;

/**
 * The kinds of raw memory of an MMIO device: registers of 1, 2, 4 or 8 bytes, or a block.
 */
public enum RawMemoryType {
    /**
     * BLOCK alone has no fixed size; the others are 1 to 8 bytes.
     */
    BYTE(1), SHORT(2), INT(4), LONG(8), BLOCK(0);

    private final int size;

    RawMemoryType(int size) {
        this.size = size;
    }

    /** The size in bytes of a register; 0 for a block, whose size is configured. */
    public int getSize() {
        return size;
    }
}
