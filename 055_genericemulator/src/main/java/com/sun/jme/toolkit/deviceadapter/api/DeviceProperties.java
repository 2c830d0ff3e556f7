package com.sun.jme.toolkit.deviceadapter.api;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The properties of the devices of one kind, set as a bean in the device manager's configuration.
 */
public class DeviceProperties implements Serializable {

    /**
     * A fixed id keeps serialized forms readable when compatible fields are added.
     */
    private static final long serialVersionUID = 1L;

    private String skin;
    private String description;
    private String configuration;
    private String profile;
    /**
     * Screen size, color, touch and bit depth stay the configured strings, unparsed and possibly
     * null.
     */
    private String screenWidth;
    private String screenHeight;
    private String color;
    private String touch;
    private String bitDepth;
    private String securityDomains;
    /**
     * The arrays start empty, so their getters return an empty array until a setter replaces it.
     */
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

    public String getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(String screenWidth) {
        this.screenWidth = screenWidth;
    }

    public String getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(String screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * Returns the configured string as set, possibly null.
     */
    public String isColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String isTouch() {
        return touch;
    }

    public void setTouch(String touch) {
        this.touch = touch;
    }

    public String getBitDepth() {
        return bitDepth;
    }

    public void setBitDepth(String bitDepth) {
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

    /**
     * Stores the given array itself; getBootClassPath returns that same array, so later changes to
     * it show through.
     */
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
        // Unset fields print as "null"; screen, color, touch, bit depth and arguments are left
        // out.
        return skin + " (" + description + ", " + configuration + ", " + profile + ", security domains "
                + securityDomains + ", boot class path " + Arrays.toString(bootClassPath) + ")";
    }
}
