/*
 * Splits a comma-separated list of key=value pairs into a map once, inside the static factory, and
 * then answers lookups as strings or ints with caller-chosen defaults, or as a read-only iteration
 * over the entries.
 */
package com.sun.jme.toolkit.util.propstrparser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class PropStringParser {
    public static final String EMPTY_VALUE = "";
    private final Map<String,String> properties;

    private PropStringParser(Map<String,String> properties) {
        this.properties = properties;
    }

    public static PropStringParser createInstance(final String propString) {
        final Map<String,String> properties = new HashMap<String,String>();
        // The input must not be null, because trim is called on it directly; a blank string yields
        // an empty map.
        String trimmed = propString.trim();
        int pos;
        String key, value, trimmedKey, trimmedValue;
        if (trimmed.length() > 0) {
            String[] pairs = trimmed.split(",");
            for (String pair : pairs) {
                // Only the first '=' splits the pair, so "k=a=b" gives key "k" and value "a=b",
                // while "b" alone maps to the empty value.
                pos = pair.indexOf("=");
                // does this pair have a value?
                if ( pos != -1 ) {
                    key = pair.substring(0, pos);
                    value = pair.substring(pos+1);
                } else {
                    key = pair;
                    value = EMPTY_VALUE;
                }
                trimmedKey = key.trim();
                trimmedValue = value.trim();
                // A pair whose key trims to nothing, such as "=x", is dropped, and a repeated key
                // keeps its last value.
                if (trimmedKey.length() > 0) {
                    properties.put(trimmedKey, trimmedValue);
                }
            }
        }
        return new PropStringParser(properties);
    }

    public String getValue(final String key) {
        return getValue(key, null);
    }

    public String getValue(final String key, final String defaultValue) {
        final String value = properties.get(key);
        return (value != null) ? value : defaultValue;
    }

    public int getIntValue(final String key, final int defaultValue) {
        int result = defaultValue;
        try {
            String value = properties.get(key);
            if (value != null) {
                // A value that does not parse, such as "" or "12x", leaves the default in place
                // instead of throwing.
                result = Integer.parseInt(value);
            }
        } catch (NumberFormatException nfe) {
            /* ignore */
        }
        return result;
    }

    public Iterator<Map.Entry<String,String>> iterator() {
        // The unmodifiable view makes the iterator's remove fail, so callers cannot change the
        // parsed map.
        return Collections.unmodifiableMap(properties).entrySet().iterator();
    }
}
