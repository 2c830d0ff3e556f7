package com.sun.jme.toolkit.devicedetection.odt;

import com.sun.jme.services.productdesc.ProductDescriptor;
import com.sun.jme.services.productdesc.ProductInstanceId;

/**
 * Callback interface for product appearance and disappearance. The detector calls every client
 * while holding its notification lock, so implementations must not call back into the detector
 * from another thread and wait on it.
 */
public interface OdtDetectorClient {

    /**
     * Notifies the client when an ODT product is detected.
     * @param productInstanceId the detected product's instance ID.
     * @param productDescriptor the detected product's descriptor.
     */

    void productDetected(
            ProductInstanceId productInstanceId,
            ProductDescriptor productDescriptor);

    /**
     * Notifies the client when an ODT product is no longer detected at any
     * address.
     * @param productInstanceId the detected product's instance ID.
     */

    void productRemoved(ProductInstanceId productInstanceId);

    /**
     * Retrieves the ID of the device which is assigned to the given product.
     * Returns -1 if the client does not support a device assigned to this
     * product.
     */

    int getAssignedDeviceId(ProductInstanceId productInstanceId);
}
