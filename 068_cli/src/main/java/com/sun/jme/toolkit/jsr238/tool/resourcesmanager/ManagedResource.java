package com.sun.jme.toolkit.jsr238.tool.resourcesmanager;

/**
 * One resource of a JSR 238 resource file: its id, its type and its data as stored in the file.
 */
public interface ManagedResource {
    /** Type byte of a string resource (UTF-8 data). */
    int TYPE_STRING = 0x01;
    /** Type byte of a binary resource. */
    int TYPE_BINARY = 0x10;

    int getId();

    int getType();

    /**
     * The bytes exactly as they lie between the resource's offset and the next one.
     */
    byte[] getData();
}
