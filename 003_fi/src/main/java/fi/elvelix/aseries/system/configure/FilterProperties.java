package fi.elvelix.aseries.system.configure;

import java.util.Enumeration;

/**
 * Filter a property by prefix and suffix.
 * A given key has the prefix and optionally a suffix
 * prepended to map it to a different value.
 */
public class FilterProperties implements IPropertyKeysAndValues
  {
  private String m_filter;
  private IPropertyKeysAndValues m_prop;

  /**
   * Wrap the given set of properties to filter key names in get's and put's.
   */
  public void setProperties (IPropertyKeysAndValues prop)
    {
    m_prop = prop;
    }
  /**
   * Set the prefix, used on all given keys to get at a base set of properties.
   * <p>Example: key "port" with prefix "_", return property "_port"
   * @param prefix the filter prepended to all keys
   * @param suffix optional. If not null, it is appended to the prefix.
   */
  public void setPreFilter (String prefix, String suffix)
    {
    if (prefix == null)return;
    // A null prefix leaves the earlier filter unchanged.
    m_filter = prefix;
    if (suffix != null)
      {
      m_filter = prefix+suffix;
      }
    }
  /**
   * Get given property, prepending the filter to key
   * before passing it on to the underlying IPropertyKeysAndValues implementation.
   * @param key to insert filter to
   * @return a property value
   */
  public String getProperty (String key)
    {
    // The filter is prepended as is; e.g. prefix "gps" with suffix "." maps "rate" to "gps.rate".
    return m_prop.getProperty (m_filter+key);
    }
  /**
   * Set given property, prepending the filter to key
   * before passing it to the underlying IPropertyKeysAndValues implementation.
   * @param key to insert filter to
   * @param val the value
   */
  public void setProperty (String key, String val)
    {
    m_prop.setProperty (m_filter+key, val);
    }
  /**
   * Return key names in underlying properties which match filter.
   * Filter is stripped from the enumeration.
   * @return the matching keys without the filter
   */
  public Enumeration getListKeys() {
    Enumeration en = m_prop.getListKeys();
    return new FilterEnumeration (en, m_filter);
  }
  /**
   * Wraps the underlying keys, returning only those starting with the prefix, with the prefix
   * removed.
   */
  private class FilterEnumeration implements Enumeration
    {
    Enumeration keys;
    String prefix;
    String pending;

    public FilterEnumeration (Enumeration keys, String prefix)
      {
      this.keys = keys;
      this.prefix = prefix;
      }
    public boolean hasMoreElements()
      {
      // Advances the underlying enumeration to the next match and holds the stripped key in
      // pending until nextElement takes it.
      while (keys.hasMoreElements())
        {
        String s = (String) keys.nextElement();
        if (s.startsWith (prefix))
          {
          pending = s.substring (prefix.length());
          return true;
          }
        }
      // A key found by an earlier call and not yet taken still counts as available.
      return pending != null;
      }
    public Object nextElement()
      {
      String nxt = pending;
      // Clears pending so the next hasMoreElements looks for a new key instead of reporting the
      // same one again.
      if (pending != null || hasMoreElements())
        {
        nxt = pending;
        pending = null;
        }
      return nxt;
      }
    }
  }
