package com.sun.jme.toolkit.deviceadapter.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the list values of {@link DeviceProperties}.
 */
public final class DevicePropertiesHolder {

    private DevicePropertiesHolder() {
    }

    /**
     * Splits a list string at commas and white space: "maximum, minimum" gives maximum and minimum.
     * Null gives an empty array.
     */
    public static String[] splitString(String list) {
        List<String> items = new ArrayList<String>();
        if (list != null) {
            for (String item : list.split("[,\\s]+")) {
                if (item.length() > 0) {
                    items.add(item);
                }
            }
        }
        return items.toArray(new String[items.size()]);
    }
}
