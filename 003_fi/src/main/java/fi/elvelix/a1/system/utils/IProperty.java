/*
 * Gets and sets string property values by string key.
 */
package fi.elvelix.a1.system.utils;

public interface IProperty {
	
	public String getProperty(String key);

	public void setProperty(String key, String value);

}
