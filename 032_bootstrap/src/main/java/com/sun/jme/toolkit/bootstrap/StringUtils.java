/*
 * Small string helpers for reading comma-separated lists and required system properties.
 */
package com.sun.jme.toolkit.bootstrap;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class StringUtils {

    public static List<String> parseList(String propertyValue) {
        // Consecutive commas give no token, so "a,,b" yields [a, b], but "a, ,b" yields [a, "", b]
        // after trimming.
        StringTokenizer st = new StringTokenizer(propertyValue, ",");
        List<String> l = new ArrayList<String>();
        while (st.hasMoreTokens()) {
            l.add(st.nextToken().trim());
        }
        return l;
    }
    public static String mandatorySystemPropertyValue(String property) {
    	String propertyValue = System.getProperty(property);
    	// A missing property fails fast instead of returning null.
    	if (propertyValue == null) {
    		throw new IllegalArgumentException("Property " + property + " was not set!");
    	}
    	return propertyValue;
    }
}
