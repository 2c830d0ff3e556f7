package com.sun.jme.toolkit.jsr238.tool.resourcesmanager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

/**
 * A resource file in the JSR 238 binary format (all numbers big-endian): the signature
 * 0xEE 'M' 'R' 'C', the header length, one 8-byte header entry per resource (id, then the type in
 * the high byte and the data's offset from the start of the file in the low three bytes), an end
 * entry of type 0 whose offset is the file's length, then the data of each resource.
 */
public class DefaultResourceFile implements ResourceFile {
    private static final int SIGNATURE = 0xEE4D5243;
    private static final int TYPE_END = 0x00;
    /**
     * Offsets have three bytes, so a file can hold at most 16777215 bytes.
     */
    private static final int MAX_OFFSET = 0xFFFFFF;

    private final File file;
    /**
     * A TreeMap keeps ids ascending, the order in which the header is written and getResources
     * returns them.
     */
    private final Map<Integer, ManagedResource> resources = new TreeMap<Integer, ManagedResource>();

    public DefaultResourceFile(File file) {
        this.file = file;
    }

    /**
     * Writes a resource file without resources; null if the file can't be written.
     */
    public static ResourceFile createEmpty(File file) {
        // An empty file is the signature, header length 8 and the end entry with offset 16.
        DefaultResourceFile resourceFile = new DefaultResourceFile(file);
        try {
            resourceFile.write();
        } catch (IOException e) {
            return null;
        }
        return resourceFile;
    }

    public void read() throws IOException {
        byte[] content = Files.readAllBytes(file.toPath());
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(content));
        try {
            if (in.readInt() != SIGNATURE) {
                throw new ResourceException(1, "Not a resource file: " + file);
            }
            // The header length counts bytes, 8 per entry, including the end entry.
            int entries = in.readInt() / 8;
            int[] ids = new int[entries];
            int[] types = new int[entries];
            int[] offsets = new int[entries];
            for (int i = 0; i < entries; i++) {
                ids[i] = in.readInt();
                int typeAndOffset = in.readInt();
                types[i] = typeAndOffset >>> 24;
                offsets[i] = typeAndOffset & MAX_OFFSET;
            }
            // Cleared only after the header is read, so a bad signature or a truncated header
            // keeps the resources held before.
            resources.clear();
            // Stops at the end entry. A resource's data runs from its offset to the next entry's
            // offset: offsets 32 and 40 give 8 bytes.
            for (int i = 0; i < entries && types[i] != TYPE_END; i++) {
                // A broken header is one where a resource has no following entry, or the next
                // offset goes backwards or past the end of the file.
                if (i + 1 == entries || offsets[i + 1] < offsets[i] || offsets[i + 1] > content.length) {
                    throw new ResourceException(1, "Broken header in resource file: " + file);
                }
                byte[] data = new byte[offsets[i + 1] - offsets[i]];
                System.arraycopy(content, offsets[i], data, 0, data.length);
                resources.put(ids[i], new DefaultManagedResource(ids[i], types[i], data));
            }
        } catch (java.io.EOFException e) {
            throw new ResourceException(1, "Truncated resource file: " + file);
        }
    }

    public void write() throws IOException {
        // One entry per resource plus the end entry: two resources give 24, putting the first data
        // at offset 32.
        int headerLength = 8 * (resources.size() + 1);
        int offset = 8 + headerLength;
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeInt(SIGNATURE);
            out.writeInt(headerLength);
            for (ManagedResource resource : resources.values()) {
                out.writeInt(resource.getId());
                // The type goes in the high byte and the offset in the low three.
                out.writeInt(resource.getType() << 24 | offset);
                offset += resource.getData().length;
            }
            // The end offset is the file's length, so it must fit in three bytes.
            if (offset > MAX_OFFSET) {
                throw new ResourceException(1, "Resource file too large: " + file);
            }
            out.writeInt(0);
            out.writeInt(TYPE_END << 24 | offset);
            for (ManagedResource resource : resources.values()) {
                out.write(resource.getData());
            }
        } finally {
            out.close();
        }
    }

    public ManagedResource[] getResources() {
        return resources.values().toArray(new ManagedResource[resources.size()]);
    }

    public void addResource(ManagedResource resource) {
        resources.put(resource.getId(), resource);
    }

    /**
     * Changes only the resources in memory; write saves the change.
     */
    public void delete(int id) throws IOException {
        if (resources.remove(id) == null) {
            throw new IOException("Resource id " + id + " doesn't exist in " + file.getName());
        }
    }
}
