package com.sun.jme.toolkit.deviceadapter.api;

import java.io.Serializable;

/**
 * The properties of an adapted device (smallest form; its members come with the device adapters).
 */
public class DeviceProperties implements Serializable {

    private String[] bootClassPath = new String[0];
    private String profile;
    private String securityDomains;
    private String skin;

    /** The jars of the device's boot class path; their names, without extension, are its APIs. */
    public String[] getBootClassPath() {
        return bootClassPath;
    }

    public void setBootClassPathAsArray(String[] bootClassPath) {
        this.bootClassPath = bootClassPath;
    }

    /** The device's profile, e.g. "MIDP-2.1" or "IMP-NG". */
    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    /** The security domains of the device, as a list string. */
    public String getSecurityDomains() {
        return securityDomains;
    }

    public void setSecurityDomains(String securityDomains) {
        this.securityDomains = securityDomains;
    }

    /** The name of the device's skin. */
    public String getSkin() {
        return skin;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }
}
