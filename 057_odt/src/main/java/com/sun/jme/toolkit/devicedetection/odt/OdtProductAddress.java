/*
 * Value key pairing a device address with a port. The detector keys its cached detection results
 * by it, so two probes of the same host on different ports are separate entries.
 */
package com.sun.jme.toolkit.devicedetection.odt;

import com.sun.jme.toolkit.devicedetection.api.DeviceAddress;

public final class OdtProductAddress {

    private final DeviceAddress deviceAddress;
    private final int port;

    public OdtProductAddress(DeviceAddress deviceAddress, int port) {
        this.deviceAddress = deviceAddress;
        this.port = port;
    }

    public DeviceAddress getDeviceAddress() {
        return deviceAddress;
    }

    public int getPort() {
        return port;
    }

    public boolean equals(Object expectedProductAddress) {
        if (this == expectedProductAddress) {
            return true;
        }
        if (!(expectedProductAddress instanceof OdtProductAddress)) {
            return false;
        }
        OdtProductAddress other = (OdtProductAddress)expectedProductAddress;
        // Both parts must match: the same device address on ports 5000 and 5001 gives two unequal
        // keys.
        return deviceAddress.equals(other.deviceAddress) && port ==
                other.port;
    }

    public int hashCode() {
        // Seed 7 and multiplier 73 mix both fields, keeping hashCode consistent with equals as
        // HashMap needs; a null deviceAddress throws here.
        int result = 7;
        result = 73 * result + deviceAddress.hashCode();
        result = 73 * result + port;
        return result;
    }
}
