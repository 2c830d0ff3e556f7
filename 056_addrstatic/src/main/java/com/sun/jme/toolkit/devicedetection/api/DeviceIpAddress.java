package com.sun.jme.toolkit.devicedetection.api;

/**
 * A device reached over IP, by host name or address literal.
 */
public class DeviceIpAddress extends DeviceAddress {

    private String deviceAddress;

    /**
     * For bean-style creation; set the address before equals or hashCode are used.
     */
    public DeviceIpAddress() {
    }

    public DeviceIpAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the string as given, so a host name and its address literal are different
        // addresses. An unset address throws NullPointerException here and in hashCode.
        return o instanceof DeviceIpAddress && deviceAddress.equals(((DeviceIpAddress) o).deviceAddress);
    }

    @Override
    public int hashCode() {
        return deviceAddress.hashCode();
    }

    @Override
    public String toString() {
        return deviceAddress;
    }
}
