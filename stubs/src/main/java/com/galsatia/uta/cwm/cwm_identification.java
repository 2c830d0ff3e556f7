// Stand-in for the module's identification wrapper: the product name of the stand-in device.
package com.galsatia.uta.cwm;

public class cwm_identification {

    public static final int CWM_IDENTIFICATION_DATA_ERROR = -1;

    /** Writes the product name, zero-padded, into name; returns its length or CWM_IDENTIFICATION_DATA_ERROR. */
    public int CwmIdentificationGetDefaultProduct(byte[] name, int length) {
        byte[] product = devicestub.module.Identity.name().getBytes();
        if (product.length > length) {
            return CWM_IDENTIFICATION_DATA_ERROR;
        }
        System.arraycopy(product, 0, name, 0, product.length);
        return product.length;
    }
}
