/*
 * Reads MMIO device descriptions from a configuration through DeviceConfigReader. It uses flat
 * keys built from a fixed prefix, a device index and, for memory blocks, a block index, for
 * example runtime.internal.deviceaccess.mmio.device0.mem1.address. Devices are addressed by
 * position from 0 up to deviceCount, and getIndexFromID and getIndexFromName map an id or name
 * back to that position. Values come back parsed: addresses and data as hexadecimal, byte ordering
 * as an enum.
 */
package com.sun.impngemulator.mmio;

import com.sun.impngemulator.DeviceConfigReader;

import java.io.FileNotFoundException;

import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;

public class MMIOConfigReader {
    private static final String PREFIX_KEY = "runtime.internal.deviceaccess.mmio.";
    private static final String SEPARATOR = ".";
    private static final String DEVICE_COUNT = "deviceCount";
    private static final String DEVICE = "device";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String BYTE_ORDERING = "byteOrdering";

    private static final String MEMORY = "mem";
    private static final String RAW_MEM_COUNT = "rawMemCount";
    private static final String ADDRESS = "address";
    private static final String SIZE = "size";
    private static final String TYPE = "type";
    private static final String DATA = "data";

    private static final String LITTLE_ENDIAN = "little";
    private static final String BIG_ENDIAN = "big";
    private static final String MIXED_ENDIAN = "mixed";
    /**
     * Returned by the index lookups when no device matches.
     */
    private static final int INVALID_INDEX = -1;

    private static final Logger LOGGER = Logger.getLogger(MMIOConfigReader.class);

    private DeviceConfigReader configReader;

    public MMIOConfigReader(String config) throws FileNotFoundException {
        configReader = new DeviceConfigReader(config, PREFIX_KEY);
    }

    public int getDeviceCount() {
        // A missing count is read as 0, so the index lookups then find nothing.
        return configReader.getIntValue(PREFIX_KEY + DEVICE_COUNT, 0);
    }

    public String getDeviceName(int deviceIndex) {
        String key = PREFIX_KEY + DEVICE + deviceIndex + SEPARATOR + NAME;
        return configReader.getValue(key);
    }

    public int getDeviceID(int deviceIndex) {
        String key = PREFIX_KEY + DEVICE + deviceIndex + SEPARATOR + ID;
        return configReader.getIntValue(key);
    }

    public ByteOrdering getDeviceByteOrdering(int deviceIndex) {
        String key = PREFIX_KEY + DEVICE + deviceIndex + SEPARATOR + BYTE_ORDERING;

        // Matching ignores case, so "Big" or "BIG" both give BIG. Any other text throws
        // IllegalArgumentException.
        String byteOrdering = configReader.getValue(key).toLowerCase();
        if (byteOrdering.equals(LITTLE_ENDIAN)) {
            return ByteOrdering.LITTLE;
        }
        if (byteOrdering.equals(BIG_ENDIAN)) {
            return ByteOrdering.BIG;
        }
        if (byteOrdering.equals(MIXED_ENDIAN)) {
            return ByteOrdering.MIXED;
        }

        throw new IllegalArgumentException("Can't parse byte ordering of device with index " + deviceIndex);
    }

    public int getRawMemoryCount(int deviceIndex) {
        String key = PREFIX_KEY + DEVICE + deviceIndex + SEPARATOR + RAW_MEM_COUNT;
        return configReader.getIntValue(key);
    }

    public String getRawMemoryName(int deviceIndex, int memIndex) {
        String key =
                PREFIX_KEY + DEVICE + deviceIndex + SEPARATOR +
                MEMORY + memIndex + SEPARATOR + NAME;
        return configReader.getValue(key);
    }

    public int getRawMemoryAddress(int deviceIndex, int memIndex) {
        String key =
                PREFIX_KEY + DEVICE + deviceIndex + SEPARATOR +
                MEMORY + memIndex + SEPARATOR + ADDRESS;

        // Parsed as hexadecimal with an optional 0x or 0X prefix: "0x1F" and "1f" both give 31.
        String address = configReader.getValue(key);
        if (address.toLowerCase().startsWith("0x")) {
            address = address.substring(2);
        }
        return Integer.parseInt(address, 16);
    }

    public int getRawMemorySize(int deviceIndex, int memIndex) {
        String key =
                PREFIX_KEY + DEVICE + deviceIndex + SEPARATOR +
                MEMORY + memIndex + SEPARATOR + SIZE;
        // A missing size is read as 0.
        return configReader.getIntValue(key, 0);
    }

    /**
     * Returned as raw text; nothing here parses it into a RawMemoryType.
     */
    public String getRawMemoryType(int deviceIndex, int memIndex) {
        String key =
                PREFIX_KEY + DEVICE + deviceIndex + SEPARATOR +
                MEMORY + memIndex + SEPARATOR + TYPE;
        return configReader.getValue(key);
    }

    public byte[] getRawMemoryData(int deviceIndex, int memIndex) {
        String key =
                PREFIX_KEY + DEVICE + deviceIndex + SEPARATOR +
                MEMORY + memIndex + SEPARATOR + DATA;

        // "00" is passed as the fallback text for this key.
        String data = configReader.getValue(key, "00");
        if (data.toLowerCase().startsWith("0x")) {
            data = data.substring(2);
        }

        byte[] bytes = new byte[0];
        try {
            // Hex pairs become bytes, so "0x0102" gives {1, 2}. Odd-length or non-hex text such as
            // "ABC" throws; the error is logged and the empty array is returned.
            bytes = DatatypeConverter.parseHexBinary(data);
        } catch (IllegalArgumentException e) {
            LOGGER.error("Can't parse data (memId = " + memIndex + ", deviceId = " + deviceIndex + ")");
        }
        return bytes;
    }

    public int getIndexFromID(int id) {
        int deviceCount = getDeviceCount();
        // Linear scan that reads each device id from the config. With duplicate ids, the lowest
        // index wins.
        for (int i = 0; i < deviceCount; i++) {
            if (id == getDeviceID(i)) {
                return i;
            }
        }

        return INVALID_INDEX;
    }

    public int getIndexFromName(String name) {
        int deviceCount = getDeviceCount();
        for (int i = 0; i < deviceCount; i++) {
            // Same scan by name. name must not be null, since equals is called on it.
            if (name.equals(getDeviceName(i))) {
                return i;
            }
        }

        return INVALID_INDEX;
    }
}
