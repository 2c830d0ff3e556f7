package com.sun.ams;

/**
 * Identifies a MIDlet suite by vendor and name.
 */
public interface SuiteInfo {
    /**
     * Together with getVendor, this is the key the store looks suites up by.
     */
    public String getName();
    public String getVendor();
    /**
     * The suite's id in the suite store, 0 when no suite of this vendor and name is installed.
     */
    public int getID();
}
