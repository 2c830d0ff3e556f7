package com.sun.jme.toolkit.deviceadapter.genericdevice;

import com.sun.jme.services.productdesc.ProductDescriptor;
import com.sun.jme.toolkit.deviceadapter.api.DeviceProperties;

/**
 * This class wraps together all the needed parameters for different products.
 */
public class ProductParams {

	/**
	 * Product descriptor for a product.
	 */
	private ProductDescriptor productDescriptor;

	/**
	 * Properties of the device used by the product.
	 */
	private DeviceProperties deviceProperties;

	/** Name of the product. */
	private String productName;

	/**
	 * Sets the product descriptor for the product.
	 * 
	 * @param descriptorString Representation of the product descriptor.
	 */
	public void setProductDescriptor(final String descriptorString) {
		// A new descriptor is built from the string every time it is set; the adapter keys its
		// configuration map on it, so this value must equal the descriptor reported by detection.
		this.productDescriptor = new ProductDescriptor(descriptorString);
	}

	/**
	 * Sets the name of the product. 
	 * 
	 * @param productName the name of the product
	 */
	public void setProductName(final String productName) {
		this.productName = productName;
	}

	/**
	 * Sets the device properties for the product.
	 * 
	 * @param deviceProperties the device properties
	 */
	public void setDeviceProperties(final DeviceProperties deviceProperties) {
		this.deviceProperties = deviceProperties;
	}

	/** Port that this product publishes as JDWP port. */
	private int productJdwpPort;

	/**
	 * Port that this product publishes as STDERR port.
	 * Makes sense only for J2ME products for which
	 * remote stderr redirection capability is required.
	 */
	private int productStderrPort;

	/**
	 * Port that this product publishes as STDOUT port.
	 * Makes sense only for J2ME products for which
	 * remote stdout redirection capability is required.
	 */
	private int productStdoutPort;

	/**
	 * Sets the JDWP port that this product publishes.
	 * @param productJdwpPort JDWP port for the product
	 */
        public void setProductJdwpPort(final int productJdwpPort) {
            // This holds only the configured value and is not checked for range; zero stays if the
            // setter is never called, as for the stderr and stdout ports.
            this.productJdwpPort = productJdwpPort;
        }

	/**
	 * Sets the STDERR port that this product publishes.
	 * Makes sense only for J2ME products for which
	 * remote stderr redirection capability is required.
	 * @param productStderrPort STDERR port for the product
	 */
        public void setProductStderrPort(final int productStderrPort) {
            // Zero is left in place when redirection is not configured; nothing here checks that
            // the value is a valid port.
            this.productStderrPort = productStderrPort;
        }

	/**
	 * Sets the STDOUT port that this product publishes.
	 * Makes sense only for J2ME products for which
	 * remote stdout redirection capability is required.
	 * @param productStdoutPort STDOUT port for the product
	 */
        public void setProductStdoutPort(final int productStdoutPort) {
            this.productStdoutPort = productStdoutPort;
        }

	/** @return the product's descriptor. */
	public ProductDescriptor getProductDescriptor() {
		// This value is the key in the adapter's configuration map, so it must be set before the
		// params are added there; a later change does not rekey the entry.
		return productDescriptor;
	}

	/** @return the name of the product. */
	public String getProductName() {
		return productName;
	}

	/** @return the device properties for the product. */
	public DeviceProperties getDeviceProperties() {
		return deviceProperties;
	}

	/** @return JDWP port for the product. */
        public int getProductJdwpPort() {
            return productJdwpPort;
        }

	/**
	 * @return STDERR port that the product publishes.
	 * Makes sense only for J2ME products that are
	 * configured for STDERR redirection.
	 */
	public int getProductStderrPort() {
		return productStderrPort;
	}

	/**
	 * @return STDOUT port that the product publishes.
	 * Makes sense only for J2ME products that are
	 * configured for STDOUT redirection.
	 */
	public int getProductStdoutPort() {
		return productStdoutPort;
	}
}
