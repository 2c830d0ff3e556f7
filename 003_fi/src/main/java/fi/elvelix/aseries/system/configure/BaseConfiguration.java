package fi.elvelix.aseries.system.configure;

import fi.elvelix.a1.system.utils.Properties;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A leaf in a configuration master tree.
 */
public class BaseConfiguration implements IConfiguration
  {
  protected String m_name;
  protected IConfigurationHandler m_master;
  protected Properties m_properties = new Properties();
  /**
   * Keys are stored without the "name." prefix; e.g. "gps.rate" is kept as "rate" in a
   * configuration named "gps".
   */
  private String DELIMITER =".";
  Vector m_targets = new Vector();
  /**
   * Stays null until the first reconfigure, so configure() alone records no changes.
   */
  private Vector m_changedParams;
  
  /**
   * @param configName name of this configuration
   * @param master the handler this configuration reports changes to
   */
  public BaseConfiguration(String configName, IConfigurationHandler master)
    {
    setMasterConfig (master);
    m_name = configName;
    }
  
  /**
   * Only relevant things in propertiesAndValues
   * will be copied.
   * @param propertiesAndValues may be boot properties
   * or persisted properties.
   */
  public void configure(IPropertyKeysAndValues propertiesAndValues) {
    copyByName (propertiesAndValues, false);
  }

  /**
   * Copy only those properties from their origin that start with the prefix of this class.
   * @param propertiesAndValues
   * @param propagate - if true, properties are updated to the owner objects.
   */
  private void copyByName(IPropertyKeysAndValues propertiesAndValues, boolean propagate)
  {
    Enumeration keys = propertiesAndValues.getListKeys();
    int prefixlen =0;
    // When m_name is null the prefix length stays 0 and keys are kept whole.
    if (m_name != null) prefixlen =DELIMITER.length()+m_name.length();

    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      // Only keys with "name." in front match, so a key for "gpsx" is not taken by a
      // configuration named "gps".
      if (key.startsWith(m_name+DELIMITER))
        {
        String v = propertiesAndValues.getProperty (key);
        if (v != null) {
          String cutKey = key.substring (prefixlen);
          String oldv = m_properties.getProperty(cutKey);  // oldvalue
          if (m_changedParams != null) {
            // Records a key when it is new or its value differs, before the value is written, so
            // the old value can still be compared.
            if (oldv == null || ! v.equals(oldv)) m_changedParams.addElement(cutKey);
          }
          if (propagate)
            {
            // Goes through setProperty so the master also receives the change.
            setProperty (cutKey, v);
            }
          else
            m_properties.setProperty (cutKey, v);
          }
        }
      }
  }
  
  /**
   * Return configName of this configuration.
   */
  public String getConfigName()
    {
    return m_name;
    }

  private void setMasterConfig(IConfigurationHandler master)
    {
    m_master = master;
    }
  
  void setName(String name)
    {
    m_name = name;
    }
  
  public String getProperty(String key)
    {
    String ret = m_properties.getProperty(key);
    // Accepts both the short key and the key with "name." in front.
    if (ret == null && key.startsWith(m_name+DELIMITER))
      ret = m_properties.getProperty(key.substring(m_name.length()+DELIMITER.length()));
    return ret;
    }
  
  public void setProperty(String key, String val)
    {
    // A key given with "name." in front is stored under the short key, matching what copyByName
    // stores.
    if (key.startsWith(m_name+DELIMITER))
      key = key.substring(m_name.length()+DELIMITER.length());
    
    m_properties.setProperty (key, val);
    if (m_master != null)
      m_master.setProperty(m_name, key, val, true);
    }
  
  public void store()
    {
    if (m_master != null)
      m_master.store();
    }
  
  public String toString()
    {
    return m_name+" props:\n"+m_properties.toString();
    }

  public void addConfigurationTarget(IConfigurable target)
    {
    if (target != null)
      m_targets.addElement(target);
    }

  /**
   * Copy matching properties from props to m_properties if props!=null,
   * then call configure() for each configurable object.
   * @param configName
   * @param props
   * @param copy if true, copied properties are also passed on to the master
   */
  public synchronized void reconfigure(String configName, IPropertyKeysAndValues props, boolean copy)
    {
    // A null configName applies to this configuration as well as a matching one.
    if (configName != null && ! configName.equals(m_name))
      return;

    // Starts a fresh change list on each reconfigure, so checkHasChanged only reports the last
    // one.
    m_changedParams=new Vector();
    
    if (props != null)
      copyByName(props, copy);

    for (Enumeration i = m_targets.elements(); i.hasMoreElements();)
      {
      IConfigurable target = (IConfigurable) i.nextElement();
      // Targets are configured after the copy, so they see the merged values.
      target.configure(this);
      }
    }

  /** Does one of the parameters changed in the last reconfigure start with this prefix.
   *  @param prefix the prefix to look for
   */
  public boolean checkHasChanged(String prefix)
    {
    if (m_changedParams==null) return false;
    
    for (Enumeration i = m_changedParams.elements(); i.hasMoreElements();)
      {
      final String e = (String) i.nextElement();
      if (e.startsWith(prefix,0))
        {
        return true;
        }

      }
    return false;
    }

  /** Return the properties held by this configuration.
   * @param configName ignored
   * @return the properties of this configuration.
   */
  public IPropertyKeysAndValues getConfigurationSettings(String configName)
    {
    return m_properties;
    }
  }
