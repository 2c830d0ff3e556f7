package com.sun.jme.toolkit.deviceadapter.api;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The properties of the devices of one kind, set as a bean in the device manager's configuration.
 */
public class DeviceProperties implements Serializable {

    private static final long serialVersionUID = 1L;

    private String skin;
    private String description;
    private String configuration;
    private String profile;
    private int screenWidth;
    private int screenHeight;
    private boolean color;
    private boolean touch;
    private int bitDepth;
    private String securityDomains;
    private String[] bootClassPath = new String[0];
    private String[] arguments = new String[0];

    public String getSkin() {
        return skin;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getConfiguration() {
        return configuration;
    }

    public void setConfiguration(String configuration) {
        this.configuration = configuration;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public boolean isColor() {
        return color;
    }

    public void setColor(boolean color) {
        this.color = color;
    }

    public boolean isTouch() {
        return touch;
    }

    public void setTouch(boolean touch) {
        this.touch = touch;
    }

    public int getBitDepth() {
        return bitDepth;
    }

    public void setBitDepth(int bitDepth) {
        this.bitDepth = bitDepth;
    }

    /** The security domains of the device as one string (see {@link DevicePropertiesHolder#splitString}). */
    public String getSecurityDomains() {
        return securityDomains;
    }

    public void setSecurityDomains(String securityDomains) {
        this.securityDomains = securityDomains;
    }

    /** The API jar names configured, or the full paths once the adapter has resolved them. */
    public String[] getBootClassPath() {
        return bootClassPath;
    }

    public void setBootClassPathAsArray(String[] bootClassPath) {
        this.bootClassPath = bootClassPath;
    }

    public String[] getArguments() {
        return arguments;
    }

    public void setArguments(String[] arguments) {
        this.arguments = arguments;
    }

    @Override
    public String toString() {
        return skin + " (" + description + ", " + configuration + ", " + profile + ", security domains "
                + securityDomains + ", boot class path " + Arrays.toString(bootClassPath) + ")";
    }
}
