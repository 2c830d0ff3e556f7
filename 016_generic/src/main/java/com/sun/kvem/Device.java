package com.sun.kvem;

import java.util.Properties;

/**
 * The properties of the device this emulator process emulates; the VM launcher hands them to the VM.
 */
public final class Device {

    private static Properties properties = new Properties();

    private Device() {
    }

    public static synchronized void setProperties(Properties props) {
        // Stores the given object itself, so later changes to it show through getProperties.
        properties = props;
    }

    public static synchronized Properties getProperties() {
        return properties;
    }
}
