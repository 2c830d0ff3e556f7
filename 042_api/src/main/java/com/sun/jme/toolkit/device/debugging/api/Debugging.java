package com.sun.jme.toolkit.device.debugging.api;

/**
 * Debugging support offered by a toolkit implementation.
 */
public interface Debugging {

    /**
     * Get the JDWP port number picked by the toolkit.
     *
     * @return JDWP port number picked by the toolkit
     */
    public int getJdwpPortNumber();
}
