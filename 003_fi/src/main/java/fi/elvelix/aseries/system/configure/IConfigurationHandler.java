package fi.elvelix.aseries.system.configure;

import fi.elvelix.a1.system.utils.IResourceUtil;

/**
 * A master of configuration, the leader in a tree of configs.
 * An IConfigurationHandler maintains autoconfigurable objects
 * and responds to commands to set and get config properties.
 *
 */
public interface IConfigurationHandler extends IConfiguration
  {
  /**
   * Get config object associated with the given name.
   * @param configName
   * @return the associated configuration implementation.
   */
  public IConfiguration getConfiguration(String configName);
  /**
   * Go through linked configuration list and change the
   * properties of configurable items to reflect persisted props.
   */
  public void configureAll();
  /**
   * Same as configureAll, but limit operation to the given config item.
   * @see configureAll
   * @param configName
   */
  public void configure(String configName);
  /**
   * Add the propertiesAndValues as a whole to the configurations propertiesAndValues.
   *
   * fixme This method should merge existing branches and add non-existing branches.
   * @param configName	namespace where the given values should be added
   * @param propertiesAndValues	the names and values to be inserted
   * @param persist	if true, values are stored in persistent storage.
   */
  public void addProperties(String configName, IPropertyKeysAndValues propertiesAndValues, boolean persist);

  /**
   * Set name-value association.
   *
   * @param configName		the config node the property belongs to
   * @param propertyName		name of the property in the selected configuration component.
   * @param value		the value to associate with that name.
   * @param persist		if true, the value is also stored in persistent storage.
   */
  public void setProperty(String configName, String propertyName, String value, boolean persist);

  /**
   * Set wrapper of underlying storage mechanism. This needs to be set
   * to ensure that configuration changes are persisted into the store.
   * @param res the underlying storage
   */
  public void setStorage(IResourceUtil res);
  }
