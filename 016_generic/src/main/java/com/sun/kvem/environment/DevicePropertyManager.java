package com.sun.kvem.environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the properties of a device (skin): the file {@code toolkit-lib/devices/<device>.properties}.
 */
public class DevicePropertyManager {

    public Properties getDeviceProperties(String device) throws IOException {
        Properties props = new Properties();
        InputStream in = new FileInputStream(new File(ToolkitDirs.LIB, "devices" + File.separator + device + ".properties"));
        // finally closes the file even when load fails. A missing file throws before the try.
        try {
            props.load(in);
        } finally {
            in.close();
        }
        return props;
    }
}
