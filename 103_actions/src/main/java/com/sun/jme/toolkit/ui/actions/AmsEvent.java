package com.sun.jme.toolkit.ui.actions;

import com.sun.jme.toolkit.ueiproxy.RunOptions;

/**
 * Represent event happened in Application Manager console
 */
public class AmsEvent {
    /**
     * Event type codes returned by getType. The constructors that take a type never check that it
     * is one of these.
     */
    public final static int INSTALL = 0;
    public final static int RUN = 1;
    public final static int STOP = 2;
    public final static int INSTALL_RUN = 3;
    public final static int REMOVE = 4;
    public final static int PAUSE = 5;
    public final static int RESUME = 6;

    private int type;
    private String url;
    private String domain;
    private String name;
    private String vendor;
    private String className;
    private RunOptions runOptions;
    private boolean removeMIDletSuite;

    /**
     * Leaves type at 0, which equals INSTALL, and every other field null or false.
     */
    public AmsEvent() {}

    /**
     * Constructs an install-and-run event.
     * @param url URL of the descriptor(JAD) of the MIDlet Suite
     */
    AmsEvent(String url, String domain, RunOptions opt, boolean removeMIDletSuite) {
        // Only this constructor sets removeMIDletSuite; every other event reports false.
        type = INSTALL_RUN;
        this.url = url;
        this.domain = domain;
        runOptions = opt;
        this.removeMIDletSuite = removeMIDletSuite;
    }

    /**
     * Constructs an install event.
     * @param url URL of the descriptor(JAD) of the MIDlet Suite
     */
    AmsEvent(String url, String domain) {
        // Name, vendor, class name and run options stay null for a plain install.
        type = INSTALL;
        this.url = url;
        this.domain = domain;
    }

    /**
     * Constructs a run event.
     * @param midletSuiteName MIDlet Suite name
     * @param midletSuiteVendor MIDlet Suite vendor
     * @param midletClassName MIDlet class name
     */
    AmsEvent(int type, String midletSuiteName,
            String midletSuiteVendor, String midletClassName) {
        // Name, vendor and class name identify the MIDlet; url, domain and run options stay null.
        this.type = type;
        this.name = midletSuiteName;
        this.vendor = midletSuiteVendor;
        this.className = midletClassName;
    }


    /**
     * Constructs a run event with run options.
     * @param midletSuiteName MIDlet Suite name
     * @param midletSuiteVendor MIDlet Suite vendor
     * @param midletClassName MIDlet class name
     * @param runOptions run options
     */
    AmsEvent(int type, String midletSuiteName,
            String midletSuiteVendor, String midletClassName, RunOptions runOptions) {
        // Same as the previous constructor, except that it also carries run options.
        this.type = type;
        this.name = midletSuiteName;
        this.vendor = midletSuiteVendor;
        this.className = midletClassName;
        this.runOptions = runOptions;
    }

    /**
     * Constructs a stop, pause or resume event.
     * @param midletSuiteName MIDlet Suite name
     * @param midletSuiteVendor MIDlet Suite vendor
     */
    AmsEvent(int type, String midletSuiteName, String midletSuiteVendor) {
        // No class name is set, so getClassName returns null for these events.
        this.type = type;
        this.name = midletSuiteName;
        this.vendor = midletSuiteVendor;
    }

    /**
     * Gets the event type.
     * @return type
     */
    public int getType() {
        return type;
    }

    /**
     * Gets url of the descriptor(JAD) of the MIDlet Suite.
     * @return url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Gets domain of the MIDlet Suite.
     * @return domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Gets parsed run options message.
     * @return runOptions
     */
    public RunOptions getRunOptions() {
        return runOptions;
    }

    /**
     * Gets removeMIDletSuite value
     * @return true - midlet suite should be removed
     */
    public boolean getRemoveMIDletSuite() {
        return removeMIDletSuite;
    }

    /**
     * Gets MIDlet Suite name.
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets MIDlet Suite vendor.
     * @return vendor
     */
    public String getVendor() {
        return vendor;
    }

    /**
     * Gets MIDlet class name.
     * @return className
     */
    public String getClassName() {
        return className;
    }

}
