package com.sun.impngemulator;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * This class is responsible for reading a device configuration
 * file made of key=value lines.
 */
public class DeviceConfigReader {
    
    /**
     * Keys and values are stored trimmed. A key that appears on several lines keeps the value from
     * the last one.
     */
    private Map<String, String> configuration = new HashMap<String, String>();
    
    /**
     * Creates new DeviceConfigReader instance. The creation constructs
     * and reads device config file.
     *
     * @param filename The name of the Device configuration file
     * @param filter only lines containing this text are read
     * @throws java.io.FileNotFoundException if the device config file was not found
     */
    public DeviceConfigReader(final String filename, final String filter) throws FileNotFoundException {
        // If the file is missing, FileNotFoundException goes to the caller and no instance is
        // created.
        Scanner scanner = new Scanner(new FileInputStream(filename));
        while (scanner.hasNextLine()) {
            String line = scanner.nextLine();
            // A line is read only if it contains the filter text anywhere, in the key or the
            // value.
            if (line.indexOf(filter) == (-1)) {
                continue;
            }
            // Only the first '=' splits the line, so "a=b=c" gives key "a" and value "b=c".
            int separator = line.indexOf("=");
            // Lines with no '=', or with '=' as the last character, are ignored. "key=" adds no
            // entry, but "key= " adds the key with an empty value after trimming.
            if ((separator != (-1)) && separator != line.length() - 1) {
                configuration.put(line.substring(0, separator).trim(), line.substring(separator+1).trim());
            }
        }
        scanner.close();
    }
    
    /**
     * Gets the String value of the property or null
     * if the given property was not found.
     *
     * @param propertyName Name of the property (key)
     * @return A String value of the requested property
     */
    public String getValue(final String propertyName) {
        // A missing property yields null here.
        String value = configuration.get(propertyName);
        if (value == null) {
            new IllegalArgumentException("Property " + propertyName + " was not found.");
        }
        return value;
    }

    /**
     * Gets the String value of the property or defaultValue value if the 
     * given property was not found.
     *
     * @param propertyName Name of the property (key)
     * @param defaultValue Default value to be returned if the property was not found
     * @return A String value of the requested property or defaultValue value
     */
    public String getValue(final String propertyName, final String defaultValue) {
        String value = configuration.get(propertyName);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }
    
    /**
     * Gets the int value of the property or throws IllegalArgumentException 
     * if the given property was not found.
     *
     * @param propertyName Name of the property (key)
     * @return An int value of the requested property
     */
    public int getIntValue(final String propertyName) {
        String value = configuration.get(propertyName);
        if (value == null) {
            throw new IllegalArgumentException("Property " + propertyName + " was not found.");
        }
        // NumberFormatException is thrown if the value is not a decimal int. Surrounding spaces
        // were already trimmed when the file was read.
        return Integer.parseInt(value);
    }
    
    /**
     * Gets the int value of the property or defaultValue value if the 
     * given property was not found.
     *
     * @param propertyName Name of the property (key)
     * @param defaultValue Default value to be returned if the property was not found
     * @return An int value of the requested property or defaultValue value
     */
    public int getIntValue(final String propertyName, final int defaultValue) {
        String value = configuration.get(propertyName);
        if (value == null) {
            return defaultValue;
        }
        // A property that is present but not a valid int throws NumberFormatException; the default
        // applies only when the key is absent.
        return Integer.parseInt(value);
    }
    
}
