package fi.elvelix.a11.system.wlan;

import java.io.IOException;

/**
 * Interface for Wlan Module Manager to handle Wlan module related services
 */
public interface IWlanModuleManager
{

	/**
	 * The operating mode the module is initialized for: idle, client or limited access point.
	 */
	public static final int OPERATING_MODE_IDLE = 0;
	public static final int OPERATING_MODE_CLIENT = 1;
	public static final int OPERATING_MODE_LIMITED_AP = 2;

	/**
	 * Initializes WLAN module for operation mode according the ATWlanManager operatingMode variable the constructor call
	 * has set.
	 */
	public void initializeModule() throws IOException;

	/**
	 * Deinitializes WLAN module.
	 */
	public boolean deInitializeModule();

	/**
	 * @return true if module is initialized for operationMode, false otherwise.
	 */
	public boolean isModuleInitialized();

	/**
	 * Release call back for releasing all resources
	 */
	public void release();

	/**
	 * @return FW version of the WLAN module
	 */
	public String getFwVersion();

	/**
	 * Reset the WLAN module HW
	 */
	public void makeHardResetToModule() throws IOException;

	/**
	 * Soft reset the WLAN module
	 */
	public void makeSoftResetToModule() throws IOException;

	/**
	 * Gets the MAC address from the module
	 * 
	 * @return The MAC address of module in format xx:xx:xx:xx:xx:xx or null if not found
	 */
	public String getOwnMAC();

	/**
	 * Erase antenna calibration from module
	 * @throws IOException
	 */
	public void eraseAntennaCalibration() throws IOException;
}
