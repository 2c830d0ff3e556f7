package com.sun.kvem;

/**
 * A part of the emulator's window whose content comes from the device's configuration.
 */
public interface ConfigDependentTab {

    /** True when the device's configuration gives this part nothing to show. */
    boolean isEmptyConfiguration();
}
