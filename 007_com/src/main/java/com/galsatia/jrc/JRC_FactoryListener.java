package com.galsatia.jrc;

/**
 * The JRC_FactoryListener interface defines a callback for platform specific
 * implementations of the JRC_Factory.
 */
public interface JRC_FactoryListener {

	/**
	 * Called whenever a device is created.
	 * 
	 * @param ioDevice
	 * @param logicalDevice
	 * @param result
	 */
	void handleIoDeviceAvailable(JRC_IoDevice ioDevice,
			JRC_LogicalDevice logicalDevice, int result);

	/**
	 * Called on terminate.
	 */
	void handleTerminate();
	

}
