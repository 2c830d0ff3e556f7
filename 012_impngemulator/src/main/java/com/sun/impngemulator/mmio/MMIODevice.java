/*
 * Describes one MMIO device: its id, name and byte ordering, fixed at construction, plus memory
 * blocks appended in order through addRawMemory. getRawMemoryBlocks returns the internal list
 * itself, so callers and MMIODeviceTableModel see later additions directly.
 */
package com.sun.impngemulator.mmio;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class MMIODevice {
    private static final Logger LOGGER = Logger.getLogger(MMIODevice.class);

    private int id;
    private String name = "";
    private ByteOrdering byteOrdering;
    /**
     * Keeps insertion order and allows duplicates.
     */
    private List<RawMemory> rawMemoryBlocks = new ArrayList<>();

    public MMIODevice(int id, String name, ByteOrdering byteOrdering) {
        this.id = id;
        this.name = name;
        this.byteOrdering = byteOrdering;
        LOGGER.debug("MMIODevice " + name + " created.");
    }

    public void addRawMemory(RawMemory rawMemory) {
        rawMemoryBlocks.add(rawMemory);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ByteOrdering getByteOrdering() {
        return byteOrdering;
    }

    public List<RawMemory> getRawMemoryBlocks() {
        return rawMemoryBlocks;
    }
}
