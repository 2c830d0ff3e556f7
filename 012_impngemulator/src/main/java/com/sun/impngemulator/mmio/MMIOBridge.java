/*
 * Static entry points for memory-mapped device access that forward to the MMIOManager of the most
 * recently constructed bridge. Callers pass plain ints and byte arrays. Sizes in bytes are mapped
 * to RawMemoryType and ordering codes to ByteOrdering before forwarding. Setters return 0 on
 * success and -1 on any exception; getters return a copy of the manager's array, or an empty array
 * on failure; every failure is logged. A bridge must be constructed and given a manager first, or
 * each call fails through a caught NullPointerException.
 */
package com.sun.impngemulator.mmio;

import java.util.Arrays;

import org.apache.log4j.Logger;

public class MMIOBridge {

    /**
     * Status codes returned by the int-valued entry points, which let no exception escape.
     */
    private static final int MMIO_OK = 0;
    private static final int MMIO_FAIL = -1;

    private static final int BYTE_SIZE = 1;
    private static final int SHORT_SIZE = 2;
    private static final int INT_SIZE = 4;
    private static final int LONG_SIZE = 8;

    /**
     * Numeric ordering codes accepted from callers and mapped by getByteOrdering.
     */
    private static final int LITTLE_ENDIAN = 0;
    private static final int BIG_ENDIAN = 1;
    private static final int MIXED_ENDIAN = 2;

    private static final Logger LOGGER = Logger.getLogger(MMIOBridge.class);
    /**
     * Shared by all static methods and set by the constructor, so the last bridge built wins.
     */
    private static MMIOBridge INSTANCE;

    private MMIOManager mmioManager;

    public MMIOBridge() {
        INSTANCE = this;
    }

    public void setMmioManager(MMIOManager mmioManager) {
        this.mmioManager = mmioManager;
    }

    public MMIOManager getMMIOManager() {
        return mmioManager;
    }

    /**
     * Asks the manager's handler to initialize the device. Any exception, including one caused by
     * a missing instance or manager, yields -1 instead.
     */
    public static int init(int deviceId) {
        try {
            INSTANCE.getMMIOManager().getMMIOHandler().initialize(deviceId);
        } catch (Exception e) {
            LOGGER.error("can't initialize device with id = " + deviceId);
            return MMIO_FAIL;
        }

        return MMIO_OK;
    }

    /**
     * A static method with an int parameter, so it overloads rather than overrides Object.finalize
     * and is not called by garbage collection.
     */
    public static int finalize(int deviceId) {
        try {
            INSTANCE.getMMIOManager().getMMIOHandler().finalize(deviceId);
        } catch (Exception e) {
            LOGGER.error("can't initialize device with id = " + deviceId);
            return MMIO_FAIL;
        }

        return MMIO_OK;
    }

    /**
     * The array length picks the value type: 4 bytes means INT, while a length of 3 fails the size
     * lookup and returns -1.
     */
    public static int setValue(int memId, byte[] value) {
        try {
            RawMemoryType rawMemoryType = getRawMemoryType(value.length);
            INSTANCE.getMMIOManager().setValue(memId, value, rawMemoryType);
        } catch (Exception e) {
            LOGGER.error("can't set value", e);
            return MMIO_FAIL;
        }

        return MMIO_OK;
    }

    public static byte[] getValue(int memId, int valueSize) {
        try {
            RawMemoryType rawMemoryType = getRawMemoryType(valueSize);
            byte[] value = INSTANCE.getMMIOManager().getValue(memId, rawMemoryType);
            // Returns a fresh copy, so the caller does not share the manager's array.
            return Arrays.copyOf(value, value.length);
        } catch (Exception e) {
            LOGGER.error("can't get value", e);
            // An empty array signals failure to the caller.
            return new byte[0];
        }
    }

    public static int setValueUnordered(int memId, byte[] value, int byteOrderingCode) {
        try {
            // Like setValue, but with an explicit ordering code. Codes other than 0, 1 and 2 fail
            // with -1.
            INSTANCE.getMMIOManager().setValueUnordered(memId, value, getRawMemoryType(value.length), getByteOrdering(byteOrderingCode));
        } catch (Exception e) {
            LOGGER.error("can't set value", e);
            return MMIO_FAIL;
        }

        return MMIO_OK;
    }

    public static byte[] getValueUnordered(int memId, int valueSize, int byteOrderingCode) {
        try {
            byte[] valueUnordered = INSTANCE.getMMIOManager().getValueUnordered(memId, getRawMemoryType(valueSize), getByteOrdering(byteOrderingCode));
            return Arrays.copyOf(valueUnordered, valueUnordered.length);
        } catch (Exception e) {
            LOGGER.error("can't get value", e);
            return new byte[0];
        }
    }

    /**
     * Writes a raw block with no size mapping, so any length is forwarded unchanged.
     */
    public static int setBytes(int memId, byte[] value) {
        try {
            INSTANCE.getMMIOManager().setBytes(memId, value);
        } catch (Exception e) {
            LOGGER.error("can't set block", e);
            return MMIO_FAIL;
        }

        return MMIO_OK;
    }

    public static byte[] getBytes(int memId, int size) {
        try {
            byte[] bytes = INSTANCE.getMMIOManager().getBytes(memId, size);
            return Arrays.copyOf(bytes, bytes.length);
        } catch (Exception e) {
            LOGGER.error("can't get block", e);
            return new byte[0];
        }
    }

    public static int setShortsUnordered(int memId, byte[] value, int byteOrderingCode) {
        try {
            INSTANCE.getMMIOManager().setArrayUnordered(memId, value, RawMemoryType.SHORT, getByteOrdering(byteOrderingCode));
        } catch (Exception e) {
            LOGGER.error("can't set block", e);
            return MMIO_FAIL;
        }

        return MMIO_OK;
    }

    /**
     * size counts bytes and becomes an element count by integer division by the type's size.
     * Trailing bytes that do not fill a whole element are not requested.
     */
    public static byte[] getShortsUnordered(int memId, int size, int byteOrderingCode) {
        try {
            byte[] arrayUnordered = INSTANCE.getMMIOManager()
                    .getArrayUnordered(memId, size / RawMemoryType.SHORT.getSize(), RawMemoryType.SHORT, getByteOrdering(byteOrderingCode));
            return Arrays.copyOf(arrayUnordered, arrayUnordered.length);
        } catch (Exception e) {
            LOGGER.error("can't get block", e);
            return new byte[0];
        }
    }


    public static int setIntsUnordered(int memId, byte[] value, int byteOrderingCode) {
        try {
            INSTANCE.getMMIOManager().setArrayUnordered(memId, value, RawMemoryType.INT, getByteOrdering(byteOrderingCode));
        } catch (Exception e) {
            LOGGER.error("can't set block", e);
            return MMIO_FAIL;
        }

        return MMIO_OK;
    }

    public static byte[] getIntsUnordered(int memId, int size, int byteOrderingCode) {
        try {
            byte[] arrayUnordered = INSTANCE.getMMIOManager()
                    .getArrayUnordered(memId, size / RawMemoryType.INT.getSize(), RawMemoryType.INT, getByteOrdering(byteOrderingCode));
            return Arrays.copyOf(arrayUnordered, arrayUnordered.length);
        } catch (Exception e) {
            LOGGER.error("can't get block", e);
            return new byte[0];
        }
    }

    public static int setLongsUnordered(int memId, byte[] value, int byteOrderingCode) {
        try {
            INSTANCE.getMMIOManager().setArrayUnordered(memId, value, RawMemoryType.LONG, getByteOrdering(byteOrderingCode));
        } catch (Exception e) {
            LOGGER.error("can't set block", e);
            return MMIO_FAIL;
        }

        return MMIO_OK;
    }

    public static byte[] getLongsUnordered(int memId, int size, int byteOrderingCode) {
        try {
            byte[] arrayUnordered = INSTANCE.getMMIOManager()
                    .getArrayUnordered(memId, size / RawMemoryType.LONG.getSize(), RawMemoryType.LONG,getByteOrdering(byteOrderingCode));
            return Arrays.copyOf(arrayUnordered, arrayUnordered.length);
        } catch (Exception e) {
            LOGGER.error("can't get block", e);
            return new byte[0];
        }
    }


    /**
     * Only 1, 2, 4 and 8 are valid. Anything else throws, and each caller's catch turns that into
     * a failure result.
     */
    private static RawMemoryType getRawMemoryType(int valueSize) {
        switch (valueSize) {
            case BYTE_SIZE: return RawMemoryType.BYTE;
            case SHORT_SIZE: return RawMemoryType.SHORT;
            case INT_SIZE: return RawMemoryType.INT;
            case LONG_SIZE: return RawMemoryType.LONG;
            default: throw new IllegalArgumentException("size does not correspond to any type");
        }
    }

    /**
     * Maps 0, 1 and 2 to little, big and mixed. Other codes throw and end as failures.
     */
    private static ByteOrdering getByteOrdering(int byteOrderingCode) {
        switch (byteOrderingCode) {
            case LITTLE_ENDIAN: return ByteOrdering.LITTLE;
            case BIG_ENDIAN: return ByteOrdering.BIG;
            case MIXED_ENDIAN: return ByteOrdering.MIXED;
            default: throw new IllegalArgumentException("code does not correspont to any type of byte ordering");
        }
    }
}
