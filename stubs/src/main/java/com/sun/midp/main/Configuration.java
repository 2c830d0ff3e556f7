// Stand-in for the device runtime's configuration: system properties over /device-runtime.properties.
package com.sun.midp.main;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class Configuration {

    private static final Properties CONFIG = new Properties();

    static {
        try (InputStream in = Configuration.class.getResourceAsStream("/device-runtime.properties")) {
            if (in != null) {
                CONFIG.load(in);
            }
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private Configuration() {
    }

    public static String getProperty(String key) {
        return System.getProperty(key, CONFIG.getProperty(key));
    }

    public static int getIntProperty(String key, int def) {
        String value = getProperty(key);
        try {
            return value == null ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean getBoolProperty(String key, boolean def) {
        String value = getProperty(key);
        return value == null ? def : Boolean.parseBoolean(value.trim());
    }
}
