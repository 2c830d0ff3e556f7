package com.galsatia.jrc;

//---------------------------------------------------------------
// Purpose: Class implements 0...n ranges for "ranged response" parameters.
//---------------------------------------------------------------

/** Class representing the accepted value range for an
 * integer parameter of an AT command */
public class JRC_RangeListNumeric
{
  //---------------------------------------------------------------
  // attributes
  //---------------------------------------------------------------
  private final  JRC_RangeNumeric[] m_rangeNumericArray;

  //---------------------------------------------------------------
  // Constructors
  //---------------------------------------------------------------

  public JRC_RangeListNumeric(JRC_RangeNumeric[] rangeNumericArray)
  {
	m_rangeNumericArray = rangeNumericArray;
  }

  public int length()
  {
    // A null array counts as zero ranges, while isInRange then accepts every value.
    return (m_rangeNumericArray == null) ? 0 : m_rangeNumericArray.length;
  }

  public JRC_RangeNumeric[] getRangeData()
  {
    return m_rangeNumericArray;
  }

  //---------------------------------------------------------------
  // <range primitives>
  //---------------------------------------------------------------

  /** Returns true if the specified integer parameter value is inside
   * the specified value range, false otherwise
   * @return true if in range */
  public boolean isInRange(int value)
  {
    // A null array disables checking; an empty array rejects every value because no range matches.
    if (m_rangeNumericArray == null) return true;  // no range check
    for (int i = 0; i < m_rangeNumericArray.length; i++)
    {
      // Null entries are skipped; the value passes if any range holds it.
      if (m_rangeNumericArray[i] != null &&
              m_rangeNumericArray[i].isInRange(value)) return true;
    }
    return false;
  }

}
