package com.sun.jme.toolkit.device.outputredirect.api;

/**
 * The ports on which the device's standard output and error can be read.
 */
public interface OutputRedirection {

    /**
     * Separate ports, so standard output and error are read apart.
     */
    public int getStdoutPortNumber();

    public int getStderrPortNumber();
}
