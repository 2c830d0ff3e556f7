package fi.elvelix.aseries.system.internal;

import fi.elvelix.aseries.system.configure.IConfiguration;

/**
 * This interface contains the system methods and parameter definitions
 * for managing configuration settings for the AEC.
 * The actual implementation contains all current supported functions, but depending
 * on the container content, only those configurable functions that are found will be found.
 * See {@link #isConfigurationFunctionEnabled(int)} and 
 * {@link #enableConfigurationFunction(int, boolean)} for details
 */
public interface IConfigInternal
{
    /**
     * Call during initialization. This MUST be called!
     * The configuration hardware must be read prior to calling this metod
     * @param config
     */
    public void setConfiguration(IConfiguration config);
    
    /**
     * Compare current settings with those in configuration container
     * @param write
     * @return true if equal, false otherwise
     */
    public boolean compare(boolean write);
    
    /**
     * Enable or disable this feature
     * @param settingType
     * @param isEnabled
     */
    public void enableConfigurationFunction(int settingType, boolean isEnabled);
    
    /**
     * Check if this feature is enabled
     * @param settingType
     * @return true if enabled, false if not
     */
    public boolean isConfigurationFunctionEnabled(int settingType);
    
    /**
     * After all settings have been made for this configuration (start +
     * PRODUCTION_PARAM_NUMBER is the first one to use), an additional call
     * to setSpecialData can be made, containing device-implementation
     * specific stuff, for example IO controls. 
     * @return true if any changes were made and container needs to be written in run-time, false otherwise
     * @param activate - set true if update needed
     */
    public boolean finalize(boolean activate);
    
    /**
     * Reads the current settings
     */
    public void readCurrentSettings();
    
    /**
     * This must be called before readCurrentSettings().
     * Some settings have variable number of parameters, so the size must be known.
     * @param numOfParameters
     */
    public void setNumberOfConfigurationItems(int numOfParameters);
    
    /**
     * Set a parameter. See Configuration interface for positions of static indata
     * @param position
     * @param inParameter
     */
    public void setParameter(int position, int inParameter);
    
    /**
     * Get a parameter. See Configuration interface for positions of static indata
     * @param position
     */
    public int getParameter(int position);
    
}
