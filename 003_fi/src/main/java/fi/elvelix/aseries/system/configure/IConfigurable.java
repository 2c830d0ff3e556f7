package fi.elvelix.aseries.system.configure;

/**
 * An object which can be reconfigured through autoconfiguration.
 * For the object to be configured, it must be linked with
 * the right IConfiguration implementation.
 * @see IConfiguration
 */
public interface IConfigurable {
  /**
   * Configure an object based on given IConfiguration.
   * @param config
   */
  void configure(IConfiguration config);
}
