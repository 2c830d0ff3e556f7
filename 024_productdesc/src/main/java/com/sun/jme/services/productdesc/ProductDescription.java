package com.sun.jme.services.productdesc;

import com.sun.jme.remoting.CommException;

/**
 * Remote description of the product: what it is and which instance.
 */
public interface ProductDescription {

    /**
     * Both results travel by value, each written by its own sendObject.
     */
    ProductDescriptor getDescriptor() throws CommException;

    ProductInstanceId getInstanceId() throws CommException;
}
