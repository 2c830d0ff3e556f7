/*
 * Holds the allowed values of a string parameter and checks a value against them, either exactly
 * or ignoring case.
 */
package com.galsatia.jrc;

//---------------------------------------------------------------
// Purpose: Class implements 0...n ranges for "ranged response" parameters.
//---------------------------------------------------------------

public class JRC_RangeListString
{
  //---------------------------------------------------------------
  // attributes
  //---------------------------------------------------------------
  private final  String[] m_rangeStringArray;

  //---------------------------------------------------------------
  // Constructors
  //---------------------------------------------------------------

  public JRC_RangeListString(String range)
  {
	// Wraps one value; a null range here gives a one-element array holding null, so isInRange
	// reaches the assertion instead of skipping the check.
	m_rangeStringArray = new String[1]; m_rangeStringArray[0] = range;
  }

  public JRC_RangeListString(String[] rangeStringArray)
  {
	m_rangeStringArray = rangeStringArray;
  }

  public int length()
  {
    return (m_rangeStringArray == null) ? 0 : m_rangeStringArray.length;
  }

  public String[] getRangeData()
  {
    // Returns the held array itself, so changes to it alter later checks.
    return m_rangeStringArray;
  }

  //---------------------------------------------------------------
  // <range primitives>
  //---------------------------------------------------------------

  /** Returns true if the specified string parameter value is inside
   * the specified value range, false otherwise */
  protected boolean isInRange(String s, boolean ignoreCase)
  {
    // A null array accepts any value, while an empty array accepts none.
    if (m_rangeStringArray == null) return true;  // no range check
    for (int i = 0; i < m_rangeStringArray.length; i++)
    {
      if (m_rangeStringArray[i] == null)
      {
           // A null entry never matches; it is reported through the development assertion.
           new JRC_DevAssert().fail();
      }
      else if (ignoreCase)
      {
        if (m_rangeStringArray[i].equalsIgnoreCase(s)) return true;
      }
      else
      {
        if (m_rangeStringArray[i].equals(s)) return true;
      }
    }
    return false;
  }
}
