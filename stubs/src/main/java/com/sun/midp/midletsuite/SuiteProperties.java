// Stand-in for the device runtime's suite record: the suite id and its JAD/manifest attributes and settings.
package com.sun.midp.midletsuite;

import java.util.Properties;

public class SuiteProperties {
    private final int suiteId;
    private final Properties properties;

    public SuiteProperties(int suiteId, Properties properties) {
        this.suiteId = suiteId;
        this.properties = properties;
    }

    public int getSuiteId() {
        return suiteId;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
