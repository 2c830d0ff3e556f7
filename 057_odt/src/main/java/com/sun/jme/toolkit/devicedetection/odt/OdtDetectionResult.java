/*
 * Immutable record of one successful ODT probe. OdtDeviceDetector builds it once the remote
 * version and product-description lookups succeed, caches it under its product address, and later
 * reads it back to re-check that address, report device states or answer queries about detected
 * products.
 */
package com.sun.jme.toolkit.devicedetection.odt;

import com.sun.jme.remoting.Version;
import com.sun.jme.services.productdesc.ProductDescriptor;
import com.sun.jme.services.productdesc.ProductInstanceId;

public final class OdtDetectionResult {

    /**
     * Milliseconds from System.currentTimeMillis() at probe time. When several addresses hold the
     * same product instance, the detector treats the result with the largest timestamp as the
     * latest; ties go to whichever is iterated last.
     */
    private final long timestamp;
    private final ProductInstanceId productInstanceId;
    private final ProductDescriptor productDescriptor;
    private final Version odtVersion;
    /**
     * The address the probe reached, so a cached result can be re-verified by reopening a socket
     * there.
     */
    private final OdtProductAddress productAddress;

    public OdtDetectionResult(long timestamp,
            ProductInstanceId productInstanceId,
            ProductDescriptor productDescriptor,
            Version odtVersion,
            OdtProductAddress productAddress) {
        this.timestamp = timestamp;
        this.productInstanceId = productInstanceId;
        this.productDescriptor = productDescriptor;
        this.odtVersion = odtVersion;
        this.productAddress = productAddress;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ProductInstanceId getProductInstanceId() {
        return productInstanceId;
    }

    public ProductDescriptor getProductDescriptor() {
        return productDescriptor;
    }

    public Version getOdtVersion() {
        return odtVersion;
    }

    public OdtProductAddress getProductAddress() {
        return productAddress;
    }
}
