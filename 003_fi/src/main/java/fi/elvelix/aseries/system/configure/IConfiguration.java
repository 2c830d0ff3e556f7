package fi.elvelix.aseries.system.configure;

import fi.elvelix.a1.system.utils.IProperty;

/**
 * An object which can be given to an IConfigurable in
 * order to (re-)configure it.
 *
 */
public interface IConfiguration extends IProperty
  {
  /**
   * @return configName which identifies the config node for objects
   * wanting to do autoconfiguration.
   */
  String getConfigName();

  /**
   * For the given IConfigurable, which is linked to this IConfiguration
   * or one of it's children, the entire configuration is read and given
   * to the IConfigurable. The IConfigurable implementation will pick the
   * configuration's properties it needs.
   * @param propertiesAndValues
   */
  void configure(IPropertyKeysAndValues propertiesAndValues);

  /**
   * Store the configuration tree somewhere via some higher level IConfiguration
   * and then a IResourceUtil object higher in the tree.
   */
  void store();

  /**
   * Reconfigure autoconfigurable objects which are linked to this
   * IConfiguration node.
   * @param configName	pick a config node for reconfiguration (this passed name must match the getConfigName returned value)
   * @param propertiesAndValues	merge these propertiesAndValues into the current values, if not null
   * @param persist if true, store the possibly updated configuration values into
   * persistent storage
   */
  void reconfigure(String configName, IPropertyKeysAndValues propertiesAndValues, boolean persist);

  /**
   * Add given configurable to list of autoconfigurable objects associated
   * with this IConfiguration.
   * @param target the object to configure
   */
  void addConfigurationTarget(IConfigurable target);

  /**
   * Get all configuration properties down the branch identified by configName
   * if any.
   * @param configName the name of the branch
   * @return the properties in the branch.
   */
  IPropertyKeysAndValues getConfigurationSettings(String configName);

  /** Check to see if changed values in environment have the given prefix.
   * Can be used to check if a branch in the tree has been configured
   * with a newer preset than that of the given preset prefix.
   * @param oldPreset the prefix to look for
   * @return true if values of environment match prefix of oldPreset, and thus indicate a change.
   */
  boolean checkHasChanged(String oldPreset);

  }
