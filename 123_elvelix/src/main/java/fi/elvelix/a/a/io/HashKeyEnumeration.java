package fi.elvelix.a.a.io;

import java.util.Enumeration;

/**
 * Enumeration for all the keys in use.
 * The returned keys are ALWAYS strings.
 */
final class HashKeyEnumeration
  implements Enumeration
{
  /**
   * Key names.
   */
  private Object[] keys;

  /**
   * Key hash codes.
   */
  private int[] hashes;
  
  /**
   * Pointer to the current key.
   */
  private int keyIndex;

  /**
   * Pointer to the current hash.
   */
  private int countIndex;

  /**
   * Number of available entries.
   */
  private int count;

  /**
   * Constructor.
   * @param table
   */
  public HashKeyEnumeration(PropertyTable table, Object[] keys, int[] hashes, int count)
  {
    this.keys = keys;
    this.hashes = hashes;
    this.count = count;
  }

  /**
   * Check if more data is available
   * @return true is more data is available
   */
  public final boolean hasMoreElements()
  {
    return countIndex < count ? true : false;
  }

  /**
   * Return the next key. A key without a matching name is
   * returned in hex form.
   * @return the next element of this enumeration
   */
  public final Object nextElement()
  {
    // Names and hashes are walked in parallel; a null name is skipped without consuming a hash.
    if (keyIndex < keys.length)
    {
      Object key = keys[keyIndex];

      if (key != null)
      {
        // Only a name whose hash matches the current hash is returned; otherwise the hash is shown
        // in hex.
        if (key.hashCode() == hashes[countIndex])
        {
          keyIndex++;
          countIndex++;
          return key;
        }
      }
      else
      {
        keyIndex++;
      }
    }

    // This shares the "<int>" hex form with toString, so parseInto can read the result back.
    return new StringBuffer().append(PropertyTable.hexPrefix).append(Integer.toString(hashes[countIndex++], 16)).toString();
  }
}
