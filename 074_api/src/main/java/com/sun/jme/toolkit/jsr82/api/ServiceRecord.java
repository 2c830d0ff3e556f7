package com.sun.jme.toolkit.jsr82.api;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.bluetooth.DataElement;
import javax.bluetooth.UUID;

/**
 * A service record of a device's service discovery database: its attributes by id, its handle and
 * the service classes the service adds to the device's class.
 */
class ServiceRecord {

    /** Attribute ids of the record handle and of the protocol descriptor list. */
    static final int SERVICE_RECORD_HANDLE = 0x0000;
    static final int PROTOCOL_DESCRIPTOR_LIST = 0x0004;

    /** The protocols whose port setPort sets: index 0 L2CAP (its PSM), index 1 RFCOMM (its channel). */
    private static final UUID[] PORT_PROTOCOLS = {new UUID(0x0100), new UUID(0x0003)};
    private static final int[] PORT_TYPES = {DataElement.U_INT_2, DataElement.U_INT_1};

    /** Handles of new records; the first ones of the range are reserved to the SDP server. */
    private static int nextHandle = 0x10000;

    private final Map<Integer, DataElement> attributes = new TreeMap<Integer, DataElement>();
    private int handle;
    private int deviceServiceClasses;

    static synchronized int generateNewHandle() {
        return ++nextHandle;
    }

    Map<Integer, DataElement> getAttributes() {
        return attributes;
    }

    int getHandle() {
        return handle;
    }

    void setHandle(int handle) {
        this.handle = handle;
        attributes.put(SERVICE_RECORD_HANDLE, new DataElement(DataElement.U_INT_4, handle & 0xffffffffL));
    }

    int getDeviceServiceClasses() {
        return deviceServiceClasses;
    }

    void setDeviceServiceClasses(int deviceServiceClasses) {
        this.deviceServiceClasses = deviceServiceClasses;
    }

    /**
     * Sets the port of the protocol (0 L2CAP PSM, 1 RFCOMM channel) in the protocol descriptor list.
     */
    void setPort(int protocol, int port) {
        DataElement list = attributes.get(PROTOCOL_DESCRIPTOR_LIST);
        if (list == null) {
            return;
        }
        for (DataElement descriptor : elements(list)) {
            List<DataElement> parts = elements(descriptor);
            if (!parts.isEmpty() && PORT_PROTOCOLS[protocol].equals(parts.get(0).getValue())) {
                if (parts.size() > 1) {
                    descriptor.removeElement(parts.get(1));
                }
                descriptor.insertElementAt(new DataElement(PORT_TYPES[protocol], port), 1);
            }
        }
    }

    /** Whether the UUID stands anywhere in the record's attribute values. */
    boolean contains(UUID uuid) {
        for (DataElement value : attributes.values()) {
            if (contains(value, uuid)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(DataElement element, UUID uuid) {
        if (element.getDataType() == DataElement.UUID) {
            return uuid.equals(element.getValue());
        }
        for (DataElement child : elements(element)) {
            if (contains(child, uuid)) {
                return true;
            }
        }
        return false;
    }

    /** The elements of a sequence or alternative; none for any other element. */
    static List<DataElement> elements(DataElement element) {
        List<DataElement> result = new ArrayList<DataElement>();
        if (element.getDataType() == DataElement.DATSEQ || element.getDataType() == DataElement.DATALT) {
            for (Enumeration<?> e = (Enumeration<?>) element.getValue(); e.hasMoreElements();) {
                result.add((DataElement) e.nextElement());
            }
        }
        return result;
    }
}
