package com.sun.jme.toolkit.jsr238.tool.resourcesmanager;

import java.io.IOException;

/**
 * A resource bundle file (<bundle>.res) of one locale.
 */
public interface ResourceFile {
    /**
     * Replaces the resources in memory with those of the file.
     */
    void read() throws IOException;

    /**
     * Writes every resource held in memory, replacing the file's content.
     */
    void write() throws IOException;

    /** The resources in ascending id order. */
    ManagedResource[] getResources();

    /** Adds the resource, replacing one with the same id. */
    void addResource(ManagedResource resource);

    /** Removes the resource with the id; fails if there is none. */
    void delete(int id) throws IOException;
}
