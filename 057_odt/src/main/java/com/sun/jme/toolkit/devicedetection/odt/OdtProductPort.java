package com.sun.jme.toolkit.devicedetection.odt;

/**
 * Mutable holder, so a port can be set as a property. The value is copied into the detector when
 * it is added, and the port is never validated.
 */
public final class OdtProductPort {

    private int portNumber;

    /**
     * Sets a port number at which the detector should probe for and
     * communicate with a product.
     */

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public int getPortNumber() {
        return portNumber;
    }
}
