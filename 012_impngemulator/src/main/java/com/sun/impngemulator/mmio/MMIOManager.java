/*
 * Holds the MMIO devices read from device.properties in the emulator's device work directory and
 * serves reads and writes of their memory regions by address. start builds MMIODevice and
 * RawMemory objects from an MMIOConfigReader and registers each region with a MemoryPool;
 * setWorkdirHelper and setEmulatorId must be called before start or getConfigReader. Each accessor
 * finds the first region that contains the requested range, tries the MMIOHandler first, and falls
 * back to the pool when the handler throws IllegalArgumentException. It converts between
 * little-endian data and the requested byte ordering. As the handler's MMIONotifier, it passes
 * events to an EventListener and value changes to a ValueChangedListener.
 */
package com.sun.impngemulator.mmio;

import com.oracle.jme.toolkit.deviceaccess.mmio.MMIOHandler;
import com.oracle.jme.toolkit.deviceaccess.mmio.MMIONotifier;
import com.sun.jme.toolkit.environment.WorkdirHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class MMIOManager implements MMIONotifier {

    /**
     * Resolved inside the device work directory of the emulator named by emulatorId.
     */
    private static final String DEVICE_PROPERTIES_FILE = "device.properties";
    private static final Logger LOGGER = Logger.getLogger(MMIOManager.class);
    private WorkdirHelper workdirHelper;
    private MMIOHandler mmioHandler;
    private String emulatorId;
    /**
     * Empty until start fills it; getMMIODevices returns this same list, and the panel indexes it
     * by combo position.
     */
    private List<MMIODevice> mmioDevices = new ArrayList<MMIODevice>(0);
    /**
     * Backing storage for addresses the handler rejects; start gives it one region per configured
     * raw memory.
     */
    private MemoryPool memoryPool = new MemoryPool();
    private ValueChangedListener valueChangedListener;
    private EventListener eventListener;
    private MMIOConfigReader configReader;

    public void setWorkdirHelper(WorkdirHelper workdirHelper) {
        this.workdirHelper = workdirHelper;
    }

    public void setEmulatorId(String emulatorId) {
        this.emulatorId = emulatorId;
    }

    public void setMmioHandler(MMIOHandler mmioHandler) {
        this.mmioHandler = mmioHandler;
        // Setting this manager as notifier lets the handler reach fireMMIOEvent and
        // fireValueChanged.
        mmioHandler.setMMIONotifier(this);
    }

    public void start() {
        // Called to make sure the configReader field is set; the loop below reads the field
        // directly, so it relies on the properties file having been read.
        getConfigReader();
        for (int i = 0; i < configReader.getDeviceCount(); i++) {
            final MMIODevice device = new MMIODevice(
                    configReader.getDeviceID(i), configReader.getDeviceName(i), configReader.getDeviceByteOrdering(i));
            for (int j = 0; j < configReader.getRawMemoryCount(i); j++) {
                // The configured type name is upper-cased to match an enum constant, so "block"
                // becomes BLOCK; an unknown name makes valueOf throw IllegalArgumentException.
                final RawMemoryType type =
                        RawMemoryType.valueOf(configReader.getRawMemoryType(i, j).toUpperCase());
                // Only BLOCK regions take their size from the configuration; every other type uses
                // the fixed size of its type.
                final int size = (type == RawMemoryType.BLOCK) ?
                    configReader.getRawMemorySize(i, j) : type.getSize();
                final RawMemory raw = new RawMemory(
                        configReader.getRawMemoryName(i, j),
                        type,
                        configReader.getRawMemoryAddress(i, j),
                        size);
                device.addRawMemory(raw);
                // The pool gets a region with the same address and size, so fallback reads and
                // writes for this memory have storage.
                memoryPool.addRegion(raw.getAddress(), raw.getSize());
            }
            mmioDevices.add(device);
        }
    }

    public MMIOConfigReader getConfigReader() {
        // Reads the file once and caches the reader. If the file is missing, the error is logged,
        // null is returned, and the field stays null, so a later call tries again.
        if (configReader == null) {
            final File propertiesFile = new File(workdirHelper.deviceWorkDirectory(emulatorId), DEVICE_PROPERTIES_FILE);
            LOGGER.debug("Reading MMIO configuration from: " + propertiesFile);
            try {
                configReader = new MMIOConfigReader(propertiesFile.getAbsolutePath());
            } catch (FileNotFoundException fe) {
                LOGGER.error("Can't read MMIO configuration from: " + propertiesFile, fe);
            }
        }
        return configReader;
    }

    public void setValueChangedListener(ValueChangedListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void fireMMIOEvent(int id1, int id2) {
        if (eventListener != null) {
            eventListener.eventDispatched(id1, id2);
        }
    }

    /**
     * Notifies once for every region, across all devices, whose contains check accepts the changed
     * range, so one write can produce several notifications.
     */
    public void fireValueChanged(int address, int size) {
        if (valueChangedListener != null) {
            for (MMIODevice device : mmioDevices) {
                for (RawMemory memory : device.getRawMemoryBlocks()) {
                    if (memory.contains(address, size)) {
                        valueChangedListener.valueChanged(device.getId(), memory.getName());
                    }
                }
            }
        }
    }

    public MMIOHandler getMMIOHandler() {
        return mmioHandler;
    }

    public List<MMIODevice> getMMIODevices() {
        return mmioDevices;
    }

    public MemoryPool getMemoryPool() {
        return memoryPool;
    }

    // Natural byte-ordering
    public byte[] getValue(int address, RawMemoryType type) {
        // The first region that contains the range decides; the handler's bytes are returned as it
        // gives them, and only its IllegalArgumentException leads to the pool read below.
        for (MMIODevice device : mmioDevices) {
            for (RawMemory memory : device.getRawMemoryBlocks()) {
                if (memory.contains(address, type.getSize())) {
                    try {
                        return mmioHandler.getRawMemory(address, type.getSize());
                    } catch (IllegalArgumentException ex) {
                        // Nothing to do
                    }
                    return memoryPool.getData(address, type.getSize());
                }
            }
        }
        // Reached only when no region of any device contains the range.
        throw new IllegalArgumentException("Can't find block for this address");
    }

    // Natural byte-ordering
    public void setValue(int address, byte[] data, RawMemoryType type) {
        for (MMIODevice device : mmioDevices) {
            for (RawMemory memory : device.getRawMemoryBlocks()) {
                if (memory.contains(address, type.getSize())) {
                    try {
                        // The handler write is tried first and the pool receives the data only if
                        // the handler rejects the address; data length is not checked against the
                        // type size here.
                        mmioHandler.setRawMemory(address, data);
                    } catch (IllegalArgumentException ex) {
                        memoryPool.setData(address, data);
                    }
                    return;
                }
            }
        }
        throw new IllegalArgumentException("Can't find block for this address");
    }

    public byte[] getValueUnordered(int address, RawMemoryType type, ByteOrdering byteOrdering) {
        for (MMIODevice device : mmioDevices) {
            for (RawMemory memory : device.getRawMemoryBlocks()) {
                if (memory.contains(address, type.getSize())) {
                    // This empty array is always overwritten by the handler read or the pool read.
                    byte[] data = new byte[0];
                    try {
                        data = mmioHandler.getRawMemory(address, type.getSize());
                    } catch (IllegalArgumentException ex) {
                        data = memoryPool.getData(address, type.getSize());
                    }

                    // LITTLE returns the bytes as read, and BIG reverses them all, so [01 02 03
                    // 04] becomes [04 03 02 01]. Any other ordering is converted by the handler
                    // only if the device is MIXED; otherwise the loop moves on to later regions
                    // and may end in the exception.
                    if (byteOrdering == ByteOrdering.LITTLE) {
                        return data;
                    } else if (byteOrdering == ByteOrdering.BIG) {
                        return invertBytes(data);
                    } else if (device.getByteOrdering() == ByteOrdering.MIXED) {
                        return mmioHandler.mixedEndianToLittleEndian(device.getId(), data);
                    }
                }
            }
        }
        throw new IllegalArgumentException("Can't find block for this address");
    }

    public void setValueUnordered(int address, byte[] data, RawMemoryType type, ByteOrdering byteOrdering) {
        for (MMIODevice device : mmioDevices) {
            for (RawMemory memory : device.getRawMemoryBlocks()) {
                if (memory.contains(address, type.getSize())) {
                    byte[] dataConverted = new byte[0];
                    if (byteOrdering == ByteOrdering.LITTLE) {
                        dataConverted = data;
                    } else if (byteOrdering == ByteOrdering.BIG) {
                        dataConverted = invertBytes(data);
                    } else if (device.getByteOrdering() == ByteOrdering.MIXED) {
                        dataConverted = mmioHandler.littleEndianToMixedEndian(device.getId(), data);
                    } else {
                        // Skips this region when the requested ordering is neither LITTLE nor BIG
                        // and the device is not MIXED; unless a later region matches, the
                        // exception below follows.
                        continue;
                    }

                    try {
                        mmioHandler.setRawMemory(address, dataConverted);
                    } catch (IllegalArgumentException ex) {
                        memoryPool.setData(address, dataConverted);
                    }
                    return;
                }
            }
        }
         throw new IllegalArgumentException("Can't find block for this address");
    }

    /**
     * Unlike getValue, only BLOCK regions qualify, and the length comes from the caller rather
     * than from a type size.
     */
    public byte[] getBytes(int address, int length) {
        for (MMIODevice device : mmioDevices) {
            for (RawMemory memory : device.getRawMemoryBlocks()) {
                if (memory.contains(address, length) && memory.getType() == RawMemoryType.BLOCK) {
                    try {
                        return mmioHandler.getRawMemory(address, length);
                    } catch (IllegalArgumentException ex) {
                        // Nothing to do
                    }
                    return memoryPool.getData(address, length);
                }
            }
        }
        throw new IllegalArgumentException("Can't find block for this address");
    }

    public void setBytes(int address, byte[] data) {
        for (MMIODevice device : mmioDevices) {
            for (RawMemory memory : device.getRawMemoryBlocks()) {
                if (memory.contains(address, data.length) && memory.getType() == RawMemoryType.BLOCK) {
                    try {
                        mmioHandler.setRawMemory(address, data);
                    } catch (IllegalArgumentException ex) {
                        memoryPool.setData(address, data);
                    }
                    return;
                }
            }
        }
        throw new IllegalArgumentException("Can't find block for this address");
    }

    /**
     * The byte length is elementCount times the element size, so 3 INT-sized elements read 12
     * bytes. BIG reverses each element separately rather than the whole array, and any ordering
     * other than LITTLE or BIG goes through mixed-endian conversion whatever the device's own
     * ordering.
     */
    public byte[] getArrayUnordered(int address, int elementCount,
            RawMemoryType type, ByteOrdering byteOrdering) {
        for (MMIODevice device : mmioDevices) {
            for (RawMemory memory : device.getRawMemoryBlocks()) {
                if (memory.contains(address, elementCount * type.getSize())
                        && memory.getType() == RawMemoryType.BLOCK) {
                    byte[] data = new byte[0];
                    try {
                        data = mmioHandler.getRawMemory(address, elementCount * type.getSize());
                    } catch (IllegalArgumentException ex) {
                        data = memoryPool.getData(address, elementCount * type.getSize());
                    }

                    if (byteOrdering == ByteOrdering.LITTLE) {
                        return data;
                    } else if (byteOrdering == ByteOrdering.BIG) {
                        return invertArray(data, elementCount, type.getSize());
                    } else {
                        return convertMixedEndianArrayToLittleEndian(device.getId(), data, elementCount, type.getSize());
                    }
                }
            }
        }
        throw new IllegalArgumentException("Can't find block for this address");
    }

    public void setArrayUnordered(int address, byte[] data,
            RawMemoryType type, ByteOrdering byteOrdering) {
        for (MMIODevice device : mmioDevices) {
            for (RawMemory memory : device.getRawMemoryBlocks()) {
                if (memory.contains(address, data.length)
                        && memory.getType() == RawMemoryType.BLOCK) {
                    byte[] dataConverted = new byte[0];
                    if (byteOrdering == ByteOrdering.LITTLE) {
                        dataConverted = data;
                    } else if (byteOrdering == ByteOrdering.BIG) {
                        // The element count is derived as data.length / size; any trailing bytes
                        // that do not fill a whole element are left as zero in the converted
                        // array.
                        dataConverted = invertArray(data, data.length / type.getSize(), type.getSize());
                    } else {
                        dataConverted = convertLittleEndianArrayToMixedEndian(device.getId(),
                                data, data.length / type.getSize(), type.getSize());
                    }
                    try {
                        mmioHandler.setRawMemory(address, dataConverted);
                    } catch (IllegalArgumentException ex) {
                        memoryPool.setData(address, dataConverted);
                    }
                    return;
                }
            }
        }
        throw new IllegalArgumentException("Can't find block for this address");
    }

    /**
     * Any length other than 1 yields 0; the device argument is not consulted for a single byte.
     */
    public byte bytesToByte(byte[] data, MMIODevice device) {
        if (data.length != 1) {
            return 0;
        }
        return data[0];
    }

    public short bytesToShort(byte[] data, MMIODevice device) {
        if (data.length != 2) {
            return 0;
        }

        // Brings the bytes into little-endian order according to the device: BIG is reversed,
        // MIXED is converted by the handler, and LITTLE is left as is. For example, BIG [12 34]
        // becomes [34 12] and then 0x1234.
        switch (device.getByteOrdering()) {
            case BIG:
                data = invertBytes(data);
                break;
            case MIXED:
                data = mmioHandler.mixedEndianToLittleEndian(device.getId(), data);
                break;
        }

        // Masking with 0xff stops each signed byte from sign-extending before the shift; for
        // example, byte 0x80 stays 0x80 instead of becoming negative.
        return (short) (((0xff & data[0]) << 0) | ((0xff & data[1]) << 8));
    }

    public int bytesToInt(byte[] data, MMIODevice device) {
        if (data.length != 4) {
            return 0;
        }
        switch (device.getByteOrdering()) {
            case BIG:
                data = invertBytes(data);
                break;
            case MIXED:
                data = mmioHandler.mixedEndianToLittleEndian(device.getId(), data);
                break;
        }

        // Little-endian assembly: [78 56 34 12] yields 0x12345678.
        return ((0xff & data[0]) << 0 | (0xff & data[1]) << 8 | (0xff & data[2]) << 16 | (0xff & data[3]) << 24);
    }

    public long bytesToLong(byte[] data, MMIODevice device) {
        if (data.length != 8) {
            return 0;
        }

        switch (device.getByteOrdering()) {
            case BIG:
                data = invertBytes(data);
                break;
            case MIXED:
                data = mmioHandler.mixedEndianToLittleEndian(device.getId(), data);
                break;
        }

        // Each byte is widened to long before shifting, because an int shift by 32 or more would
        // wrap, for example a shift by 32 would act as a shift by 0.
        return (((long) (0xff & data[0])) << 0
                 | ((long) (0xff & data[1])) << 8
                 | ((long) (0xff & data[2])) << 16
                 | ((long) (0xff & data[3])) << 24
                 | ((long) (0xff & data[4])) << 32
                 | ((long) (0xff & data[5])) << 40
                 | ((long) (0xff & data[6])) << 48
                 | ((long) (0xff & data[7])) << 56);
    }

    /**
     * Returns a new array in reverse order; the source is not modified.
     */
    private static byte[] invertBytes(byte[] source) {
        byte[] result = new byte[source.length];
        for (int i = 0; i < source.length; i++) {
            result[i] = source[source.length - i - 1];
        }
        return result;
    }

    /**
     * Reverses the bytes inside each element but keeps the element order: with size 2, [01 02 03
     * 04] becomes [02 01 04 03]. Bytes past elementCount times elementSize stay zero.
     */
    private static byte[] invertArray(byte[] source, int elementCount, int elementSize) {
        byte[] result = new byte[source.length];
        for (int i = 0; i < elementCount; i++) {
            for (int j = 0; j < elementSize; j++) {
                result[(i)*elementSize + j] = source[(i + 1) * elementSize - j - 1];
            }
        }
        return result;
    }

    /**
     * Each element is converted separately by the handler and placed in the result as converted.
     */
    private byte[] convertLittleEndianArrayToMixedEndian(
            int deviceId, byte[] source, int elementCount, int elementSize) {
        // Each element is sliced from i times size to (i + 1) times size; only the first
        // elementSize bytes of the handler's output are copied back.
        byte[] result = new byte[source.length];
        for (int i = 0; i < elementCount; i++) {
            final byte[] temp = mmioHandler.littleEndianToMixedEndian(deviceId,
                Arrays.copyOfRange(source, i * elementSize, (i + 1) * elementSize));
            for (int j = 0; j < elementSize; j++) {
                result[i * elementSize + j] = temp[j];
            }
        }
        return result;
    }

    private byte[] convertMixedEndianArrayToLittleEndian(
            int deviceId, byte[] source, int elementCount, int elementSize) {
        // Mirror of the conversion above, using the handler's mixed-to-little conversion for each
        // element slice.
        byte[] result = new byte[source.length];
        for (int i = 0; i < elementCount; i++) {
            final byte[] temp = mmioHandler.mixedEndianToLittleEndian(deviceId,
                Arrays.copyOfRange(source, i * elementSize, (i + 1) * elementSize));
            for (int j = 0; j < elementSize; j++) {
                result[i * elementSize + j] = temp[j];
            }
        }
        return result;
    }

}
