package com.oracle.deviceaccess.mmio;

import com.oracle.deviceaccess.PeripheralNotAvailableException;
import com.oracle.deviceaccess.PeripheralNotFoundException;
import com.sun.midp.main.Configuration;

/**
 * An MMIO device of the device configuration: runtime.internal.deviceaccess.mmio.deviceCount devices,
 * each device&lt;i&gt;.{id,name,byteOrdering,rawMemCount} with blocks device&lt;i&gt;.mem&lt;j&gt;.{name,address,size}.
 */
class MMIODeviceImpl implements MMIODevice {

    private static final String PREFIX = "runtime.internal.deviceaccess.mmio.";
    /* byte order codes of the native layer, in the order of the byteOrdering values */
    private static final String[] BYTE_ORDERINGS = {"little", "big", "mixed"};

    private String key;
    private int id;
    private String name;
    private int byteOrder;
    private boolean isClosed = false;

    MMIODeviceImpl(int id) throws PeripheralNotFoundException {
        // The ID is matched as decimal text against each device's .id property.
        open(String.valueOf(id), ".id");
    }

    MMIODeviceImpl(String name) throws PeripheralNotFoundException {
        open(name, ".name");
    }

    /* finds the configured device whose field has the given value */
    private void open(String value, String field) throws PeripheralNotFoundException {
        // A missing count means no devices, so every lookup ends in PeripheralNotFoundException.
        int count = Configuration.getIntProperty(PREFIX + "deviceCount", 0);
        for (int i = 0; i < count; i++) {
            // After a match, key keeps this device's prefix; getBlock reads the device's blocks
            // under it.
            key = PREFIX + "device" + i;
            if (value.equals(Configuration.getProperty(key + field))) {
                // A missing .id reads as -1.
                id = Configuration.getIntProperty(key + ".id", -1);
                name = Configuration.getProperty(key + ".name");
                String ordering = Configuration.getProperty(key + ".byteOrdering");
                // There is no break, but the names are distinct, so at most one matches. A missing
                // or unknown ordering leaves byteOrder at 0, "little".
                for (int b = 0; b < BYTE_ORDERINGS.length; b++) {
                    if (BYTE_ORDERINGS[b].equalsIgnoreCase(ordering)) {
                        byteOrder = b;
                    }
                }
                return;
            }
        }
        throw new PeripheralNotFoundException("No MMIO device " + value);
    }

    public RawBlock getBlock(String blockName) throws PeripheralNotAvailableException {
        if (isClosed)
            throw new PeripheralNotAvailableException("Already closed.");

        // Blocks are read from configuration again on every call; a missing count means the device
        // has no blocks.
        int count = Configuration.getIntProperty(key + ".rawMemCount", 0);
        for (int j = 0; j < count; j++) {
            String mem = key + ".mem" + j;
            if (blockName.equals(Configuration.getProperty(mem + ".name"))) {
                // the address is hexadecimal, with or without 0x
                String address = Configuration.getProperty(mem + ".address").toLowerCase();
                if (address.startsWith("0x")) {
                    address = address.substring(2);
                }
                // Example: "0x1F000" and "1f000" both give 126976. Addresses of 0x80000000 and
                // above do not fit an int and throw NumberFormatException. A missing size gives 0.
                return new RawBlockImpl(blockName, Integer.parseInt(address, 16),
                        Configuration.getIntProperty(mem + ".size", 0), byteOrder);
            }
        }
        throw new PeripheralNotAvailableException("No raw block " + blockName);
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void close() {
        // Only sets the flag: getBlock then throws, while getID and getName still answer.
        isClosed = true;
    }
}
