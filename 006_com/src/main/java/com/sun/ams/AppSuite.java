package com.sun.ams;

/**
 * An installed application suite; each call reads the suite store, so a removed suite throws
 * SuiteNotFoundException.
 */
public interface AppSuite extends SuiteInfo {
    /**
     * A JAD or manifest attribute of the suite, such as MIDlet-Description; null when absent.
     */
    public String getProperty(String key) throws SuiteNotFoundException;
    public String getVersion() throws SuiteNotFoundException;
    /**
     * null when the suite store holds no download URL for the suite.
     */
    public String getDownloadUrl() throws SuiteNotFoundException;
    /**
     * Class names of the suite's MIDlets, in MIDlet-&lt;n&gt; order.
     */
    public String[] getMIDlets() throws SuiteNotFoundException;
    /**
     * Whether the headless AMS starts the suite when it starts.
     */
    public boolean isAutoStart() throws SuiteNotFoundException;
    /**
     * The mark is kept in the suite store, so it outlives this object.
     */
    public void setAutoStart(boolean autoStart) throws SuiteNotFoundException;
    /**
     * Afterwards every call on this object throws SuiteNotFoundException.
     */
    public void remove() throws SuiteNotFoundException;
}
