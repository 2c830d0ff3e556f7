package fi.elvelix.a.a.io;

import java.util.Enumeration;

/**
 * Enumeration for all the keys in use.
 * The returned keys are ALWAYS strings.
 */
final class ObjectEnumeration
  implements Enumeration
{
  /**
   * Key names.
   */
  private Object[] values;

  /**
   * Pointer to the current key.
   */
  private int index;

  /**
   * Number of available entries.
   */
  private int limit;

  /**
   * Constructor.
   * @param properties
   */
  public ObjectEnumeration(FileProperties properties, Object[] keys, int count)
  {
    this.values = keys;
    this.limit = count;
  }

  /**
   * Check if more data is available
   * @return true is more data is available
   */
  public final boolean hasMoreElements()
  {
    return (index < limit) ? true : false;
  }

  /**
   * Return the next key.
   * @return the next element of this enumeration
   */
  public final Object nextElement()
  {
    // No bound check here, so a call after hasMoreElements is false throws.
    Object val = values[index++];
    if (val == null)
    {
      // A null slot means the names list is out of step with its count; it is printed and returned
      // anyway.
      System.out.println("PropertieUtil enum error at pointer " + ((index - 1)));
    }
    return val;
  }
}
