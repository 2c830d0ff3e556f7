package com.sun.impngemulator.mmio;

import com.oracle.jme.toolkit.deviceaccess.mmio.MMIOHandler;
import com.oracle.jme.toolkit.deviceaccess.mmio.MMIONotifier;

import java.util.HashMap;
import java.util.Map;

/**
 * The raw memory behind the emulated MMIO devices: bytes kept in 4 KB pages made on first use.
 * Each write is reported to the notifier, so the emulator's window shows it. In mixed byte order
 * a value is stored big-endian with its 16-bit halves swapped.
 */
public class MMIOHandlerImpl implements MMIOHandler {

    private static final int PAGE = 4096;

    private final Map<Integer, byte[]> pages = new HashMap<Integer, byte[]>();
    private MMIONotifier notifier;

    public void initialize(int deviceId) {
    }

    public void finalize(int deviceId) {
    }

    public synchronized byte[] getRawMemory(int start, int length) {
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            // Unwritten bytes read as 0 because a new page is zero-filled. Reading also creates
            // pages.
            result[i] = page(start + i)[(start + i) & (PAGE - 1)];
        }
        return result;
    }

    public void setRawMemory(int start, byte[] src) {
        synchronized (this) {
            for (int i = 0; i < src.length; i++) {
                // address >>> 12 is the page and address & 4095 the offset, e.g. 0x1234 is page 1,
                // offset 0x234.
                page(start + i)[(start + i) & (PAGE - 1)] = src[i];
            }
        }
        // The notifier is called outside the lock, after the whole array is stored.
        if (notifier != null) {
            notifier.fireValueChanged(start, src.length);
        }
    }

    public void setMMIONotifier(MMIONotifier notifier) {
        this.notifier = notifier;
    }

    public byte[] littleEndianToMixedEndian(int deviceId, byte[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[mixedPosition(i, data.length)] = data[i];
        }
        return result;
    }

    public byte[] mixedEndianToLittleEndian(int deviceId, byte[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = data[mixedPosition(i, data.length)];
        }
        return result;
    }

    /** Offset in mixed order of the value's byte i (0 the least significant). */
    private static int mixedPosition(int i, int width) {
        // Swaps each byte pair: for width 4, bytes 0,1,2,3 go to 1,0,3,2. The mapping is its own
        // inverse, so both conversions use it.
        return width == 1 ? 0 : i ^ 1;
    }

    private byte[] page(int address) {
        byte[] page = pages.get(address >>> 12);
        if (page == null) {
            page = new byte[PAGE];
            pages.put(address >>> 12, page);
        }
        return page;
    }
}
