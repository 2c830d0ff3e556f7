package fi.elvelix.a11.system.wlan;

/**
 * Interface for Wlan Manager to provide Wlan services
 */
public interface IWlanManager
{

	/**
	 * Release callback for releasing all resources including WlanUrcListener.
	 */
	public void release();

	/**
	 * Get the WlanModuleManager of this WlanManager
	 * 
	 * @return IWlanModuleManager The WlanModuleManager of this WlanManager.
	 */
	public IWlanModuleManager getWlanModuleManager();

	/**
	 * Get the WlanClientModeManager of this WlanManager
	 * 
	 * @return IWlanClientModeManager The IWlanClientModeManager of this WlanManager. Can be null if UWlanClientModeManager 
	 * is not enabled.
	 */
	public IWlanClientModeManager getWlanClientModeManager();

	/**
	 * Get the WlanLimitedAccessPointManager of this WlanManager
	 * 
	 * @return IWlanLimitedAccessPointManager The IWlanLimitedAccessPointManager of this WlanManager. Can be null if 
	 * UWlanLimitedAccessPointManager is not enabled. 
	 */
	public IWlanLimitedAccessPointManager getWlanLimitedAccessPointManager();

	/**
	 * Get the WlanHttpServer of this WlanManager
	 * 
	 * @return IWlanHttpServer The WlanHttpServer of this WlanManager. Can be null if WlanHttpServer is not enabled.
	 */
	public IWlanHttpServer getWlanHttpServer();

	/**
	 * @return true if WlanManager has been initialized, false otherwise.
	 */
	public boolean isInitialized();

}
