package com.sun.jme.toolkit.deviceRegistry.api;

import java.beans.ConstructorProperties;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Registration of one device: its name, the name of the adapter that serves it, the id the
 * device manager allocated and free-form properties. A JavaBean, so that the device manager can
 * store it with XMLEncoder.
 */
public class RegistrationData implements Serializable, Cloneable, Comparable<RegistrationData> {

    private final String name;
    private final String adapter;
    /**
     * -1 until setId gives the allocated id.
     */
    private int id = -1;
    private HashMap<String, String> properties = new HashMap<String, String>();

    /**
     * The no-argument form for the JavaBean. Name and adapter stay null.
     */
    public RegistrationData() {
        this(null, null);
    }

    /**
     * Lets XMLEncoder write name and adapter as constructor arguments, since they have no setters.
     */
    @ConstructorProperties({"name", "adapter"})
    public RegistrationData(String name, String adapter) {
        this.name = name;
        this.adapter = adapter;
    }

    public String getName() {
        return name;
    }

    public String getAdapter() {
        return adapter;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    public Map<String, String> getProperties() {
        // The live map, not a copy: changes made through it change this registration.
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        // Copied, so later changes to the caller's map do not reach this one.
        this.properties = new HashMap<String, String>(properties);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object clone() {
        try {
            RegistrationData copy = (RegistrationData) super.clone();
            // The map is cloned so that the copy's properties change apart from the original's.
            // The strings are shared.
            copy.properties = (HashMap<String, String>) properties.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    /** Orders registrations by device name. */
    public int compareTo(RegistrationData other) {
        // String.valueOf turns a null name into "null", so it sorts as that text instead of
        // throwing.
        return String.valueOf(name).compareTo(String.valueOf(other.name));
    }

    @Override
    public String toString() {
        return name + " (id " + id + ", adapter " + adapter + ", " + properties + ")";
    }
}
