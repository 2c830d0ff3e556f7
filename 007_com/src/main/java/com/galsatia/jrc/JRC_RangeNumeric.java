/*
 * Describes an accepted integer range, either a single value or an inclusive min to max span, with
 * Integer.MIN_VALUE used as a marker in both fields.
 */
package com.galsatia.jrc;

public final class JRC_RangeNumeric
{
  //---------------------------------------------------------------
  // attributes
  //---------------------------------------------------------------
  private final int m_minValue;
  /**
   * Integer.MIN_VALUE here marks a single-value range, so new JRC_RangeNumeric(5,
   * Integer.MIN_VALUE) behaves like new JRC_RangeNumeric(5).
   */
  private final int m_maxValue;

  //---------------------------------------------------------------
  // built-in ranges
  //---------------------------------------------------------------
  public static final JRC_RangeNumeric Range_0 = new JRC_RangeNumeric(0);
  public static final JRC_RangeNumeric Range_1 = new JRC_RangeNumeric(1);
  public static final JRC_RangeNumeric Range_2 = new JRC_RangeNumeric(2);
  /**
   * The two-argument constants are inclusive: Range_0_2 accepts 0, 1 and 2.
   */
  public static final JRC_RangeNumeric Range_0_1 = new JRC_RangeNumeric(0,1);
  public static final JRC_RangeNumeric Range_0_2 = new JRC_RangeNumeric(0,2);
  public static final JRC_RangeNumeric Range_0_3 = new JRC_RangeNumeric(0,3);
  public static final JRC_RangeNumeric Range_0_4 = new JRC_RangeNumeric(0,4);

  //---------------------------------------------------------------
  // Constructors
  //---------------------------------------------------------------

  public JRC_RangeNumeric(int minValue)
  {
	m_minValue = minValue;
	m_maxValue = Integer.MIN_VALUE; // no range
  }

  public JRC_RangeNumeric(int minValue, int maxValue)
  {
	m_minValue = minValue;
	m_maxValue = maxValue;
  }

  public int getMinValue()
  {
    return m_minValue;
  }

  public int getMaxValue()
  {
    return m_maxValue;
  }

  //---------------------------------------------------------------
  // <range primitives>
  //---------------------------------------------------------------

  /** Returns true if the specified integer parameter value is inside
   * the specified value range, false otherwise */
  public boolean isInRange(int value)
  {
    // A minimum of Integer.MIN_VALUE turns the check off whatever the maximum, so that value
    // itself can't serve as a single-value range. If the minimum exceeds the maximum, no value is
    // in range.
    if (m_minValue == Integer.MIN_VALUE) return true;  // no range check
    if (m_maxValue == Integer.MIN_VALUE)
    {
      // single range
      return (value == m_minValue);
    }
    return (value>=m_minValue && value<=m_maxValue);
  }
}
