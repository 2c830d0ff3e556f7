package com.oracle.deviceaccess;

/**
 * A device peripheral opened through its manager, known by its ID and its name.
 */
public interface Peripheral {

    int getID();

    String getName();

    /**
     * Releases the peripheral; later operations on it fail.
     */
    void close();
}
