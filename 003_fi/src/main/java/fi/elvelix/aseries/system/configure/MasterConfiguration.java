package fi.elvelix.aseries.system.configure;

import fi.elvelix.a1.system.utils.IProperty;
import fi.elvelix.a1.system.utils.IResourceUtil;
import fi.elvelix.a1.system.utils.PropertiesUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The configuration master which uses hierarchical config names
 * to provide IConfiguration implementations.
 *
 */
public class MasterConfiguration implements IConfigurationHandler, IProperty
  {
  /** The character sequence used to separate configuration nodeNames in a config hierarchy.*/
  final static String DELIMITER = ".";
  /**
   * Property sets per child configName, stored without this master's name in front.
   */
  Hashtable valuesByName = new Hashtable();
  /**
   * Child configurations by name, as built by createChildConfiguration.
   */
  Hashtable configs = new Hashtable();
  private String m_name;
  private IConfigurationHandler m_master;
  private IResourceUtil m_res;
  IPropertyKeysAndValues myProps;
  private IPropertyKeysAndValues m_higherProps;

  /**
   * Build a master configuration, which keeps track of all sub-configurations.
   * A master configuration, being a configuration itself, has a configName.
   *
   * @param configName optional name of master configuration
   */
  public MasterConfiguration(String configName) 
    {
    m_name = configName;
    myProps = new PropertiesUtil (null, null, null);
    }
  
  /**
   * Associate given propertiesAndValues with the given configName.
   * @param configName a namespace where given values are added to.
   * May be a sub-tree of a hierarchically arranged configName's.
   * @param propertiesAndValues the complete set of key-values
   * @param persist if true, the value is persisted via the resource util
   *	which is supposed to maintain all stored values.
   * @see setStorage
   */
  public void addProperties(String configName, IPropertyKeysAndValues propertiesAndValues, boolean persist) {
    if (persist)
    {
      if (m_master != null)
        if (configName != null && m_name != null && !configName.startsWith(m_name))
          m_master.addProperties(m_name + DELIMITER + configName, propertiesAndValues, persist);
        
      if (m_res != null)
        persist(configName, propertiesAndValues);
    }
    
    // remove name of this master from start of given configName.
    configName = removeMyName(configName);
    // An empty or null name after stripping merges the values into this master's own properties.
    if (configName == null || configName.length() <= 0)
      combine(propertiesAndValues, myProps, "");
    else {
      // When a set already exists under this name, the new entries are copied into it, so
      // keys in the new set overwrite the old ones.
      Object o = valuesByName.get(configName);
      if (o != null)
        combine(propertiesAndValues, (IPropertyKeysAndValues) o, "");
      else
        valuesByName.put(configName, propertiesAndValues);
    }
  }
  
  /**
   * Add key-value pairs from source to target, but pre-append
   * prefix to all keys on target.
   * @param source must not be null
   * @param target must not be null
   * @param prefix optional prefix to add to keys in target
   */
  private void combine(IPropertyKeysAndValues source, IPropertyKeysAndValues target, String prefix) {
    Enumeration keysE = source.getListKeys();
    
    Object key = null;
    int count =0;
    String PRE="";
    // A non-empty prefix gets "." added; e.g. prefix "gps" turns key "rate" into "gps.rate".
    if (prefix != null && !"".equals(prefix)) PRE= prefix+".";
    while (keysE.hasMoreElements()) {
      key = keysE.nextElement();
      count ++;
      // Null keys are printed to standard output and skipped rather than stopping the copy.
      if (key==null)
        {
         System.out.println(source.toString());
         System.out.println(target.toString());
        continue;
        }
      String v = source.getProperty((String)key);
      target.setProperty( PRE+(String)key, v);
    }
  }
  
  /**
   * If configName is null, then the method will reconfigure all
   * sub-configurations, else just configure the given configName.
   * @param configName the configuration to configure, or null for all
   */
  public void configure(String configName) {
    configName = removeMyName(configName);
    if (configName == null)
      configureAll();
    else {
      IConfiguration cfg = (IConfiguration) configs.get(configName);
      configure(configName, cfg);
    }
  }
  
  /**
   * Remove start of given name if it is the same name as this object.
   * @param name a hierarchy of config names separated by .
   * @return name without m_name at the start, the original name otherwise.
   */
  private String removeMyName(String name)
  {
    if (name == null) return null;
    if (m_name == null) return name;
    // Only a plain prefix test is done, so "ab" is also stripped from "abc.x", giving "c.x".
    if (name.startsWith(m_name))
      name = name.substring(m_name.length());
    if (name.startsWith(DELIMITER))
      name = name.substring(DELIMITER.length());
    return name;
  }
  
  public void configureAll() {
    for(Enumeration e = configs.elements(); e.hasMoreElements(); ) {
      IConfiguration cfg = (IConfiguration)e.nextElement();
      configure(cfg.getConfigName(), cfg);
    }
  }
  
  private void configure(String configName, IConfiguration cfg) {
    if (cfg==null) return;
    // later sources take precedence on lookup
    MultiProperty multi = new MultiProperty();
    if (configName != null) {
       IPropertyKeysAndValues specificProps = (IPropertyKeysAndValues) valuesByName.get(configName);
      if (specificProps != null) multi.set(specificProps);
    }
    if (myProps != null) multi.set( myProps);
    if (m_higherProps != null) {
        FilterProperties filter = new FilterProperties();
        // Higher-level properties are seen without this master's "name." prefix.
        filter.setPreFilter(m_name, DELIMITER);
        filter.setProperties(m_higherProps);
        multi.set(filter);
       }
    if (m_res != null) multi.set( m_res);
    
    cfg.configure(multi);

  }
  
  public IConfiguration getConfiguration(String configName) {
    configName = removeMyName(configName);
    return (IConfiguration)configs.get(configName);
  }
  
  public IConfiguration createChildConfiguration(String configName) {
    IConfiguration cfg = (IConfiguration)configs.get(configName);
    if (cfg == null) {
      // creates a new configuration, if none exists.
      cfg = new BaseConfiguration(configName, this);
      configs.put(configName, cfg);
    }
    return cfg;
  }
  
  /**Store a property in persistent storage with given name, if persist.
   * @param configName the configuration node name, in a string-value pair,
   *  can be null if the propertyName is fully prepended with the configName.
   * @param propertyName the property name/key
   * @param value
   * @param persist */
  public void setProperty(String configName, String propertyName, String value, boolean persist) {
    String fullKey = propertyName;
    // The config name is put in front only if the property name does not already start with it.
    if(configName != null && !propertyName.startsWith(configName)) {
      fullKey = configName+DELIMITER+propertyName;
    }
    if (configName != null && !"".equals(configName)) {
      IProperty values = (IPropertyKeysAndValues) valuesByName.get(configName);
      if (values != null)
        {
        values.setProperty(propertyName, value);
        }
      if (m_master != null)
        {
        // The parent receives the key with the config name in front, under this master's name.
        m_master.setProperty(m_name, fullKey, value, persist);
        }
    }
    if (persist) {
      persist(fullKey, value);
    }
    // This master's own properties always receive the key with the config name in front, whether
    // persisted or not.
    myProps.setProperty(fullKey, value);
  }
  
  private void persist(String key, String value) {
    if (m_res != null)
      m_res.setProperty(key, value);
  }
  
  /**
   * Add the set of properties associated with the given name
   * to the persistent storage.
   * @param configName the config node identity
   * @param propertiesAndValues	the set of nodes in configName's branch
   */
  private void persist(String configName, IPropertyKeysAndValues propertiesAndValues) {
    combine(propertiesAndValues, m_res, configName);
  }
  
  public void setStorage(IResourceUtil res) {
    setAsUltimateStorageResource(res);
  }
   
  private void setAsUltimateStorageResource(IResourceUtil res) {
    this.m_res = res;
  }
  
  public void configure(IPropertyKeysAndValues configuration) {
    // Keeps the parent's properties so every child lookup can fall back on them.
    m_higherProps = configuration;
   configureAll();
  }
  
  public String getConfigName() {
    return m_name;
    }
  
  void setMasterConfig (IConfigurationHandler master)
    {
    m_master = master;
    }
  
  /**
   * Read the property from the storage if one is set,
   * else from the properties kept in this master.
   */
  public String getProperty(String key) {
    // With storage set, only storage is read; this master's own properties are ignored.
    if (m_res != null)
      return m_res.getProperty(key);
    else
      return myProps.getProperty(key);
    }
  
  /**
   * Set a property in the properties of this master and persist it.
   */
  public void setProperty(String propertyName, String value) {
    setProperty(null, propertyName, value, true);
    }
  
  public void store() {
    if (m_res != null)
      {
      m_res.store(false);
      }
    if (m_master != null)
      {
      m_master.store();
      }
    }
  
  /**
   * Targets are held by the child configurations; this master keeps none.
   */
  public void addConfigurationTarget(IConfigurable target) {
  }

  /**
   * Return all properties of the branch associated with configName
   * if configName is not null, else return all properties in the master - drawn together.
   * @param configName the name of the branch to collect properties of
   * @return the set of nodes which matches given configName
   */
  public IPropertyKeysAndValues getConfigurationSettings(String configName) {
    IPropertyKeysAndValues komb;
    if (configName != null) {
      configName = removeMyName(configName);
      IConfiguration ic = (IConfiguration) configs.get(configName);
      // The name is used after removing this master's name first; an unknown name gives an empty set.
      if (ic != null)
        komb = ic.getConfigurationSettings(configName);
      else
        komb = new PropertiesUtil (null, null, null);
    } else {
    // no config given, collect the settings of all configs under this master
    komb = new PropertiesUtil (null, null, null);
    for (Enumeration ee = configs.elements(); ee.hasMoreElements();) {
      try {
      IConfiguration ic = (IConfiguration)ee.nextElement();
      IPropertyKeysAndValues kv = ic.getConfigurationSettings(null);
      // Each child's keys are stored with its config name and "." in front.
      combine(kv, komb, ic.getConfigName());
      } catch (Exception e) {
        // skip a failing configuration
       e.printStackTrace();
        }
      }
    }
    return komb;
  }
  
  /**
   * Always return false. This implementation does
   * not keep track of changed parameters.
   */
  public boolean checkHasChanged(String oldPreset) {
    return false;
  }
  
  public void reconfigure(String configName, IPropertyKeysAndValues props, boolean persist) {
    if (configName == null) {
      for (Enumeration e = configs.elements(); e.hasMoreElements();) {
        ((IConfiguration) e.nextElement()).reconfigure(null, props, persist);
      }
    } else {
      // Passes null down so the child does not check its own name.
      getConfiguration(configName).reconfigure(null, props, persist);
    }
  }
  
  private class MultiProperty implements IPropertyKeysAndValues {
    private Vector sources = new Vector();
    
   /**
    * Later sets overwrite earlier ones in the table, matching the lookup order of getProperty.
    */
   public Enumeration getListKeys()  // expensive: returns all properties !
    {
    Hashtable h = new Hashtable();
    for (int ii=0; ii < sources.size(); ii++)
      {
      IPropertyKeysAndValues p = (IPropertyKeysAndValues) sources.elementAt(ii);
      for (Enumeration ee = p.getListKeys(); ee != null && ee.hasMoreElements();)
        {
        Object key = ee.nextElement();
        h.put (key, p.getProperty ((String)key));
        }
      }
    return h.keys();
    }
    public void set(IPropertyKeysAndValues prop) {
      sources.addElement(prop);
    }
    
    public String getProperty(String key) {
      String prop = null;
      int len = sources.size();
      for (int i=len-1; i>=0; i--) {
        prop = ((IPropertyKeysAndValues)sources.elementAt(i)).getProperty(key);
        if (prop != null) return prop;
      }
      return prop;
    }
    
    /**
     * Writes always go to the set added last, which in configure() is storage if it is set.
     */
    public void setProperty(String key, String value) {
      ((IPropertyKeysAndValues)sources.elementAt(sources.size()-1)).setProperty(key, value);
    }
    
  }
  }
