package com.sun.jme.toolkit.deviceadapter.genericemulator;

/**
 * Bean storing information about device instance, which will be
 * emulated.
 * 
 */
public class InitialDevice {

    /** The name of the device this bean represents. */
    private String deviceName;

    /**
     * A file with initial properties for the device this bean
     * represents.
     */
    private String propertyFileName;
    
    /**
     * Sets deviceName.
     * 
     * @param newDeviceName deviceName to set
     */
    public void setDeviceName(final String newDeviceName) {
        // Used as the sort key and the lookup name at start, so it must be set and not null.
        this.deviceName = newDeviceName;
    }

    /**
     * Sets propertyFileName.
     * 
     * @param newPropertyFileName propertyFileName to set
     */
    public void setPropertyFile(final String newPropertyFileName) {
        // Names a class-loader resource, not a file on disk; null means no properties are copied.
        this.propertyFileName = newPropertyFileName;
    }

    /**
     * Returns value for deviceName.
     * 
     * @return value for deviceName.
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Returns value for propertyFileName.
     * 
     * @return value for propertyFileName.
     */
    public String getPropertyFileName() {
        // Read only when the device first gets a new work directory.
        return propertyFileName;
    }
}
