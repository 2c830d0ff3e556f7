package fi.elvelix.a1.system.utils;

import fi.elvelix.aseries.system.configure.IPropertyKeysAndValues;

/**
 * A named resource that can be configured, parsed from an object, and loaded from and stored to
 * its backing resource.
 */
public interface IResourceUtil extends IPropertyKeysAndValues {
	
	public String getResourceName();
	
	public void setResourceName(String resourceName);
	
	public void configure(Properties cfg);
	
	/**
	 * Unsuitable input is reported with IllegalArgumentException.
	 */
	public void parse(Object resource) throws IllegalArgumentException;

	/**
	 * @param forceWriting if true we require store to happen even if ResourceUtil
	 * isn't logically modified (i.e. file has been replaced inbetween) 
	 */
	public void store(boolean forceWriting); 

	public void load();

	/**
	 * resets any parsed content
	 */
	public void clear();

	/**
	 * resets any parsed content
	 */
	public void reset();
	
}
