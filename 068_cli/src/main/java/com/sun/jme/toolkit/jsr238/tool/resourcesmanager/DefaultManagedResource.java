package com.sun.jme.toolkit.jsr238.tool.resourcesmanager;

import java.nio.charset.StandardCharsets;

/**
 * A string or binary resource held in memory.
 */
public class DefaultManagedResource implements ManagedResource {
    private final int id;
    private final int type;
    private final byte[] data;

    public DefaultManagedResource(String text, int id) {
        // A string is stored as its UTF-8 bytes under TYPE_STRING.
        this(id, TYPE_STRING, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The array is kept as given, not copied.
     */
    public DefaultManagedResource(byte[] data, int id) {
        this(id, TYPE_BINARY, data);
    }

    /**
     * Used when reading a file, so the type is whatever the header holds, not only the two
     * constants.
     */
    DefaultManagedResource(int id, int type, byte[] data) {
        this.id = id;
        this.type = type;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * The line the list command prints: the id, then the string in quotes or the binary size.
     */
    public String toString() {
        // Any type other than TYPE_STRING is listed as binary.
        if (type == TYPE_STRING) {
            return id + " string \"" + new String(data, StandardCharsets.UTF_8) + "\"";
        }
        return id + " binary (" + data.length + " bytes)";
    }
}
