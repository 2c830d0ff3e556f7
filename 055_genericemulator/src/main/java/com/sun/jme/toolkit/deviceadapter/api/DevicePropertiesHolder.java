package com.sun.jme.toolkit.deviceadapter.api;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Helpers for the list-valued device properties.
 */
public final class DevicePropertiesHolder {

    private DevicePropertiesHolder() {
    }

    /** Splits a list given as one string (items separated by commas or white space); null gives none. */
    public static String[] splitString(String value) {
        List<String> items = new ArrayList<String>();
        if (value != null) {
            // Runs of separators yield no empty items, e.g. " a,, b " gives [a, b].
            StringTokenizer tokens = new StringTokenizer(value, ", \t\n\r");
            while (tokens.hasMoreTokens()) {
                items.add(tokens.nextToken());
            }
        }
        return items.toArray(new String[items.size()]);
    }
}
