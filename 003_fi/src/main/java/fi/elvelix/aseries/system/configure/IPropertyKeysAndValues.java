package fi.elvelix.aseries.system.configure;

import fi.elvelix.a1.system.utils.IProperty;

import java.util.Enumeration;

/**
 * An object, which is given to an IConfigurable for configuration.
 */
public interface IPropertyKeysAndValues extends IProperty
  {
  /**
   * 
   * @return	enumeration of all keys in this tree, which was given
   * to this object.
   */
  Enumeration getListKeys();
  }
